/*
 * Logs through android.util.Log; String.valueOf turns a null message into the text "null".
 */
package com.wellebex.medutilities;

import android.util.Log;

public class LogUtils {

	public static void logInfo(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
