package com.ralberex.custom.stickylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pull-to-refresh list (see PullListView) that can hold still while it refreshes
 */
public class PullToRefreshListView extends PullListView {

	private boolean mLockScrollWhileRefreshing = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param lockScrollWhileRefreshing
	 *            true to ignore scrolling until onRefreshComplete()
	 */
	public void setLockScrollWhileRefreshing(boolean lockScrollWhileRefreshing) {
		mLockScrollWhileRefreshing = lockScrollWhileRefreshing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only moves are swallowed while locked, so down and up events still reach the list;
		// returning true marks the move as handled.
		if (mLockScrollWhileRefreshing && isRefreshing() && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
