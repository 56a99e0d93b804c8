/*
 * A text watcher puts the clear drawable in the right compound slot while the text is non-empty
 * and takes it out when the text is empty; onTouchEvent treats a release over that slot as a
 * clear.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.wellebex.medclientuikit.R;

/** An edit box with a clear button at its right end while it holds text. */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.uikit_edit_clear);
		// setCompoundDrawables draws with the bounds already set, so the drawable gets its
		// intrinsic size here.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Drawable[] d = getCompoundDrawables();
				// The left, top and bottom drawables are passed back unchanged.
				setCompoundDrawables(d[0], d[1], s.length() > 0 ? mClearDrawable : null, d[3]);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right slot spans the total right padding, drawable included; with width 300 and
		// total right padding 48, a release at any x above 252 clears.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Setting empty text runs the watcher, which removes the button again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
