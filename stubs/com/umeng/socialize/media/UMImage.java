/*
 * Stand-in for the Umeng share SDK, a share service that cannot be had here: the members the app
 * calls; openShare shows a plain dialog with the share text and the platforms.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}

	public UMImage(Context context, String url) {
	}
}
