/*
 * A ToggleButton that reports to its delegate only from toggle(), which a user click calls;
 * setChecked from code never reaches the delegate.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/** An on/off switch; its delegate hears of the user's turns, not of values set from code. */
public class SwitchView extends ToggleButton {

	public interface SwitchViewDelegate {
		void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}

	private SwitchViewDelegate mDelegate;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setToggleText(String on, String off) {
		setTextOn(on);
		setTextOff(off);
		// Setting the same state again makes ToggleButton refresh its shown text to the new on or
		// off label.
		setChecked(isChecked());
	}

	/** 1 is on, any other value off. */
	public void setToggleValue(int value) {
		setChecked(value == 1);
	}

	public void setDelegate(SwitchViewDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	public void toggle() {
		super.toggle();
		if (mDelegate != null) {
			mDelegate.onCheckedChanged(this, isChecked());
		}
	}
}
