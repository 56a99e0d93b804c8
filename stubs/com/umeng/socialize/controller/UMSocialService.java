/*
 * Stand-in for the Umeng share SDK, a share service that cannot be had here: the members the app
 * calls; openShare shows a plain dialog with the share text and the platforms.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	/** Each platform's own content; the panel here shows the common text. */
	public void setShareMedia(BaseShareContent content) {
	}

	public void setShareImage(UMImage image) {
	}

	/**
	 * Only shows a dialog of the text and the platform names, sharing nothing; Umeng's openShare
	 * opens its share panel.
	 */
	public void openShare(Activity activity, boolean forceShowPanel) {
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setMessage(mShareContent + "\n\n" + TextUtils.join("、", mConfig.getPlatforms()))
				.setNegativeButton("取消", null).show();
	}
}
