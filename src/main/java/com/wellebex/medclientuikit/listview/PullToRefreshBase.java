/*
 * Stacks a hidden text header above a child that the subclass builds. onInterceptTouchEvent claims
 * a downward drag once the child is at its top, and onTouchEvent then shows the header and
 * switches its text by distance. A release beyond mPullDistance sets mRefreshing and calls the
 * listener. While the flag is set no new pull starts; onRefreshComplete clears it.
 */
package com.wellebex.medclientuikit.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view under a header that a pull down at its top shows; released far enough, the pull starts a
 * refresh (onRefresh), and the header stays until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mPullDistance;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The pull needed for a refresh is 60 dp; at density 2 it is 120 px, and the header
		// padding is a quarter of that, 30 px above and below.
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, mPullDistance / 4, 0, mPullDistance / 4);
		mHeader.setVisibility(GONE);
		addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the view shows its very top, so that a pull down means a refresh. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded on every down, even one the child goes on to handle, so the slop test and
			// the later distances measure from the start of the gesture.
			mDownY = event.getY();
		}
		// Takes over only on a move that has gone down by more than the touch slop while the child
		// is at its top and no refresh runs; the child then gets a cancel and the rest of the
		// gesture comes here.
		return !mRefreshing && event.getAction() == MotionEvent.ACTION_MOVE && isReadyForPull()
				&& event.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During a refresh any touch that reaches this view is consumed and changes nothing.
		if (mRefreshing) {
			return true;
		}
		boolean far = event.getY() - mDownY > mPullDistance;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setVisibility(event.getY() > mDownY ? VISIBLE : GONE);
			mHeader.setText(far ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			if (far && mListener != null) {
				mRefreshing = true;
				mHeader.setText("正在刷新…");
				mListener.onRefresh();
			} else {
				mHeader.setVisibility(GONE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mHeader.setVisibility(GONE);
			break;
		}
		return true;
	}
}
