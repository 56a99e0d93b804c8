/*
 * Draws an optional circular badge in the top right corner over the normal image content. setFlag
 * toggles it and triggers a redraw.
 */
package com.wellebex.lib.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A doctor's avatar; the flag (特需专家) shows as a badge in its top right corner. */
public class FlagImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mFlag;

	public FlagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFFFF8800);
	}

	public void setFlag(boolean flag) {
		mFlag = flag;
		// invalidate makes the badge appear or disappear on the next draw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFlag) {
			// The radius is a sixth of the width. At width 120, r is 20 and the circle is centred
			// at (100, 20), touching the top and right edges.
			float r = getWidth() / 6f;
			canvas.drawCircle(getWidth() - r, r, r, mPaint);
		}
	}
}
