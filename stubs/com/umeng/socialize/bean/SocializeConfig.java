/*
 * Stand-in for the Umeng share SDK, a share service that cannot be had here: the members the app
 * calls; openShare shows a plain dialog with the share text and the platforms.
 */
package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The platforms offered in the share panel, in order. */
public class SocializeConfig {

	private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>();

	public List<SHARE_MEDIA> getPlatforms() {
		return mPlatforms;
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		mPlatforms.clear();
		mPlatforms.addAll(Arrays.asList(platforms));
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		mPlatforms.removeAll(Arrays.asList(platforms));
	}

	private void add(SHARE_MEDIA platform) {
		if (!mPlatforms.contains(platform)) {
			mPlatforms.add(platform);
		}
	}

	/**
	 * Ignores the handler and only adds QZONE to the panel, whereas Umeng's registers it for QZone
	 * sign-in.
	 */
	public void setSsoHandler(QZoneSsoHandler handler) {
		add(SHARE_MEDIA.QZONE);
	}

	/**
	 * appId and targetUrl are ignored here.
	 */
	public void supportQQPlatform(Activity activity, String appId, String targetUrl) {
		add(SHARE_MEDIA.QQ);
	}

	public UMWXHandler supportWXPlatform(Activity activity, String appId, String targetUrl) {
		add(SHARE_MEDIA.WEIXIN);
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Activity activity, String appId, String targetUrl) {
		add(SHARE_MEDIA.WEIXIN_CIRCLE);
		return new UMWXHandler();
	}
}
