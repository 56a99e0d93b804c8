/*
 * Static helpers for a process-wide double-click guard and for broadcasting the unread message
 * count to ToolbarReceiver.
 */
package com.wellebex.medclientuikit.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class ToolUtils {

	/**
	 * Shared by every caller, so two taps on different views within 500 ms also count as fast.
	 */
	private static long sLastClickTime;

	/** Whether this click follows another within half a second. */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		// Every call resets the time, fast or not, so steady taps every 400 ms are all rejected
		// after the first.
		boolean fast = now - sLastClickTime < 500;
		sLastClickTime = now;
		return fast;
	}

	/** Tells the screens the unread message count, after new messages (newPushes) or a change. */
	public static void sendMessageBroadcast(Context context, int count, List<PushData> newPushes) {
		Intent intent = new Intent(ToolbarReceiver.getAction(context));
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("data", JsonUtils.put(new JSONObject(), "count", count).toString());
		context.sendBroadcast(intent);
	}
}
