/*
 * Adds nothing to TextView; its look and text come from the attributes passed to the constructor.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The steps of a booking shown above a screen; the layout gives their text. */
public class StepView extends TextView {

	public StepView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
