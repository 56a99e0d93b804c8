/*
 * A unit wraps a TypedValue unit code and converts values with the shared metrics.
 */
package com.wellebex.medutilities;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Screen metrics, and units that turn a value into pixels, e.g. PixValue.dip.valueOf(8). */
public class PixValue {

	/**
	 * Taken from the system resources once, when the class loads, and shared by every unit.
	 */
	public static final DisplayMetrics m = Resources.getSystem().getDisplayMetrics();

	public static final PixValue dip = new PixValue(TypedValue.COMPLEX_UNIT_DIP);

	private final int mUnit;

	private PixValue(int unit) {
		mUnit = unit;
	}

	public float valueOf(float value) {
		// For dip the result is the value times the density: 8 at density 2 gives 16.0.
		return TypedValue.applyDimension(mUnit, value, m);
	}
}
