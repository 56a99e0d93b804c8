/*
 * Receives the app's toolbar action and forwards the intent's data extra to the receiving context
 * when that context implements IMessageListener; otherwise it does nothing.
 */
package com.wellebex.medclientuikit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.medclientuikit.listener.IMessageListener;

/** Hands the message count broadcasts to the screen that registered it, when it shows messages. */
public class ToolbarReceiver extends BroadcastReceiver {

	public static String getAction(Context context) {
		// The package-name prefix gives each app its own action.
		return context.getPackageName() + ".action.TOOLBAR";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof IMessageListener) {
			((IMessageListener) context).updateMessageInfo(intent.getStringExtra("data"));
		}
	}
}
