package com.ralberex.custom.stickylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that calls its OnLoadMoreListener when scrolled to its end (paged lists)
 */
public class LoadMoreListView extends ListView {

	/**
	 * Told when the list is scrolled to its end
	 */
	public interface OnLoadMoreListener {

		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;

	private final LoadMoreScrollListener mLoadMore = new LoadMoreScrollListener() {
		@Override
		boolean loadMore() {
			// Returning false without a listener leaves the scroll listener ready. It asks again
			// once a listener is set.
			if (mOnLoadMoreListener == null) {
				return false;
			}
			mOnLoadMoreListener.onLoadMore();
			return true;
		}
	};

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This listener drives load-more. A later setOnScrollListener replaces it and stops
		// load-more.
		setOnScrollListener(mLoadMore);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * Lets the list ask for more again
	 */
	public void onLoadMoreComplete() {
		mLoadMore.onLoadMoreComplete();
	}
}
