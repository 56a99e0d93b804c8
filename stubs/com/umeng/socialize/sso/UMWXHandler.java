/*
 * Stand-in for the Umeng share SDK, a share service that cannot be had here: the members the app
 * calls; openShare shows a plain dialog with the share text and the platforms.
 */
package com.umeng.socialize.sso;

public class UMWXHandler {

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
