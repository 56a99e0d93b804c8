/*
 * Plugs a plain ListView into the pull-to-refresh base and tells the base when the list is at its
 * top.
 */
package com.wellebex.medclientuikit.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list that a pull down at its top refreshes. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		// An empty list is always ready; otherwise the first row must be item 0 and must not be
		// scrolled above the top padding.
		return list.getChildCount() == 0
				|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}
}
