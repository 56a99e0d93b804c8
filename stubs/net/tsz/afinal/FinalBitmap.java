/*
 * Stand-in for afinal's FinalBitmap image loader: create only (the app loads images with
 * ImageUtils).
 */
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		// Each call returns a new, empty object; afinal's create returns one shared instance.
		return new FinalBitmap();
	}
}
