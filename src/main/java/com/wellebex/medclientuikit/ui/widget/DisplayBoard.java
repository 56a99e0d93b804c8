/*
 * A TextView whose setDisplayContent is only another name for setText; its look comes from the
 * layout attributes.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A board that shows one piece of content under the label set beside it in the layout. */
public class DisplayBoard extends TextView {

	public DisplayBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplayContent(CharSequence content) {
		setText(content);
	}
}
