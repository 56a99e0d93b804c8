/*
 * Stand-in for the kankan wheel widget: a column of the adapter's items with the current one in
 * the middle, marked; tapping another item turns the wheel to it.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private WheelViewAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	private boolean mCyclic;
	private final List<OnWheelChangedListener> mChanging = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrolling = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChanging.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrolling.add(listener);
	}

	/** Turns the wheel to the item, telling the changing listeners. */
	public void setCurrentItem(int index) {
		// There is no range check: any index is kept, even with no adapter. Kankan's WheelView
		// ignores an index out of range, or wraps it when cyclic.
		int old = mCurrentItem;
		mCurrentItem = index;
		refresh();
		for (int i = 0; old != index && i < mChanging.size(); i++) {
			mChanging.get(i).onChanged(this, old, index);
		}
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		refresh();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		refresh();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		refresh();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private void refresh() {
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		for (int i = mCurrentItem - mVisibleItems / 2; count > 0 && i <= mCurrentItem + mVisibleItems / 2; i++) {
			final int index = mCyclic ? (i % count + count) % count : i;
			if (index < 0 || index >= count) {
				continue;
			}
			View item = mAdapter.getItem(index, null, this);
			item.setBackgroundColor(i == mCurrentItem ? 0x332A8BD8 : 0);
			// Only a tap turns this wheel, instantly, between the scrolling calls; kankan's wheel
			// turns by drag and fling.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (OnWheelScrollListener l : mScrolling) {
						l.onScrollingStarted(WheelView.this);
					}
					setCurrentItem(index);
					for (OnWheelScrollListener l : mScrolling) {
						l.onScrollingFinished(WheelView.this);
					}
				}
			});
			addView(item);
		}
	}
}
