package com.ralberex.custom.stickylistview;

import android.widget.AbsListView;

/**
 * Scroll listener of the load-more lists: when the user scrolls to the last row it asks for more once, until
 * the list's onLoadMoreComplete() resets it
 */
abstract class LoadMoreScrollListener implements AbsListView.OnScrollListener {

	private int mScrollState = SCROLL_STATE_IDLE;

	private boolean mLoadingMore = false;

	/**
	 * @return false when nobody loads more (the list stays ready)
	 */
	abstract boolean loadMore();

	void onLoadMoreComplete() {
		mLoadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll changes while idle are ignored, so layout and programmatic scrolls never ask for
		// more. A list that fits on screen has nothing more to scroll to.
		if (mLoadingMore || mScrollState == SCROLL_STATE_IDLE || visibleItemCount == totalItemCount) {
			return;
		}
		// Reached when the last row is at least partly visible.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			mLoadingMore = loadMore();
		}
	}
}
