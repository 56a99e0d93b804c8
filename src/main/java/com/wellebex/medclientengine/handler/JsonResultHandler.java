/*
 * Base class for request callbacks. sendSuccessMessage and sendFailureMessage may be called from
 * any thread. Each posts to the main looper, where the subclass's onSuccess or onFailure then runs
 * in posting order.
 */
package com.wellebex.medclientengine.handler;

import android.os.Handler;
import android.os.Looper;

import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * Receives the JSON reply of a request on the main thread. A failure that no subclass handles
 * shows the reply's message.
 */
public abstract class JsonResultHandler {

	/**
	 * One static handler bound to the main looper serves all instances; the thread that loads the
	 * class needs no looper of its own.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	protected abstract void onSuccess(int statusCode, JSONObject json);

	protected void onFailure(int statusCode, JSONObject json) {
		// A subclass that overrides onFailure keeps this message only by calling super, as
		// PushService does after notifying its listener.
		MessageUtils.showMessage(CloudUtils.getContext(), JsonUtils.getStr(json, "msg"));
	}

	/** The server to send to; null sends to the configured hospital server. */
	public String serverUrl() {
		return null;
	}

	public void sendSuccessMessage(final int statusCode, final JSONObject json) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, json);
			}
		});
	}

	public void sendFailureMessage(final int statusCode, final JSONObject json) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, json);
			}
		});
	}
}
