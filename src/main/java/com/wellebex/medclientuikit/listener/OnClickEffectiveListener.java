/*
 * Per-instance click debounce: the final onClick forwards to onClickEffective only when INTERVAL
 * ms of uptime have passed since the last forwarded click.
 */
package com.wellebex.medclientuikit.listener;

import android.os.SystemClock;
import android.view.View;

/** A click listener that lets through one click and drops the repeats of the next 500 ms. */
public abstract class OnClickEffectiveListener implements View.OnClickListener {

	private static final long INTERVAL = 500;
	/**
	 * Starts at minus the interval, so the first click passes even when uptime is near zero.
	 */
	private long mLastClickTime = -INTERVAL;

	public abstract void onClickEffective(View view);

	@Override
	public final void onClick(View view) {
		long now = SystemClock.uptimeMillis();
		if (now - mLastClickTime >= INTERVAL) {
			mLastClickTime = now;
			onClickEffective(view);
		}
	}
}
