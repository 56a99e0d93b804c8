/*
 * Reads the display height in pixels once, at construction; the value does not change afterwards.
 */
package com.wellebex.medclientuikit.ui.widget.time;

import android.content.Context;

/** The size of the screen. */
public class ScreenInfo {

	private final int mHeight;

	public ScreenInfo(Context context) {
		mHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	public int getHeight() {
		return mHeight;
	}
}
