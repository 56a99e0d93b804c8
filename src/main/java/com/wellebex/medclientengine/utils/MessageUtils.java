/*
 * Two ways to show a message: a short toast that does nothing for a null context or empty text,
 * and an alert dialog whose OK button has no listener and so only closes it.
 */
package com.wellebex.medclientengine.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class MessageUtils {

	/** A short toast; nothing for an empty message. */
	public static void showMessage(Context context, String msg) {
		if (context != null && msg != null && msg.length() > 0) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** A dialog with a title, the message and an OK button. */
	public static void showMessage(Context context, String title, String msg) {
		// There is no null check here, and an AlertDialog needs a context that can show a window,
		// such as an Activity.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
