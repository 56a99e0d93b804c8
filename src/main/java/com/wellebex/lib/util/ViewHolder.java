/*
 * Holder with public fields for four text views and one image view of a list row; it has no
 * behavior.
 */
package com.wellebex.lib.util;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of a list row. */
public class ViewHolder {
	public TextView label1;
	public TextView label2;
	public TextView label3;
	public TextView label4;
	public ImageView image1;
}
