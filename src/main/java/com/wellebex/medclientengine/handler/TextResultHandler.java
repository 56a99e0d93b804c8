/*
 * Gives the same main-thread delivery as the JSON handler, but with a string payload: the send
 * methods post to the main looper, and onSuccess or onFailure runs there.
 */
package com.wellebex.medclientengine.handler;

import android.os.Handler;
import android.os.Looper;

/** Receives a text result (a downloaded file's path) on the main thread. */
public abstract class TextResultHandler {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	protected abstract void onSuccess(int statusCode, String text);

	/**
	 * Failures are dropped unless a subclass overrides this.
	 */
	protected void onFailure(int statusCode, String text) {
	}

	public void sendSuccessMessage(final int statusCode, final String text) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, text);
			}
		});
	}

	public void sendFailureMessage(final int statusCode, final String text) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, text);
			}
		});
	}
}
