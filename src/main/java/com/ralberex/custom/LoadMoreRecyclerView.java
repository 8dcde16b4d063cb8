/*
 * A RecyclerView scroll listener that calls onLoadMore once the last item comes into view during a
 * downward scroll. After that it stays quiet until setLoading(true) re-arms it. It casts the
 * layout manager to LinearLayoutManager.
 */
package com.ralberex.custom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreRecyclerView extends RecyclerView.OnScrollListener {

	private int mVisibleItemCount;
	private int mTotalItemCount;
	private int mPastVisiblesItems;
	/**
	 * True while the list is being dragged or is settling, and false once it goes idle.
	 */
	boolean hasScrolled = false;
	private boolean loading = true;
	
	public void setLoading(boolean isLoading) {
		loading = isLoading; 
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		hasScrolled = newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		// Only downward scrolls are checked. With 5 children visible from position 15 of 20 items,
		// 5 + 15 = 20 >= 20, so the load fires.
		if (dy > 0) {
			mVisibleItemCount = layoutManager.getChildCount();
			mTotalItemCount = layoutManager.getItemCount();
			mPastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
			if (loading && (mVisibleItemCount + mPastVisiblesItems) >= mTotalItemCount) {
				// Cleared before the callback so further scrolls cannot fire it again until the
				// subclass calls setLoading(true).
				loading = false;
				onLoadMore();
			}
		}
	}
	
	abstract public void onLoadMore();
}
