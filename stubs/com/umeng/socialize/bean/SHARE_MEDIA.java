/*
 * Stand-in for the Umeng share SDK, a share service that cannot be had here: the members the app
 * calls; openShare shows a plain dialog with the share text and the platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA("新浪微博"), TENCENT("腾讯微博"), WEIXIN_CIRCLE("微信朋友圈"), RENREN("人人网"), DOUBAN("豆瓣"),
	EMAIL("邮件"), WEIXIN("微信"), GOOGLEPLUS("Google+"), GENERIC("更多"), QQ("QQ"), QZONE("QQ空间");

	private final String mName;

	SHARE_MEDIA(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
