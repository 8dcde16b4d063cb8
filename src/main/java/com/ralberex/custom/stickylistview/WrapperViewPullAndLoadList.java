package com.ralberex.custom.stickylistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pull-to-refresh list that also calls its OnLoadMoreListener when scrolled to its end
 */
public class WrapperViewPullAndLoadList extends PullToRefreshListView {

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
			if (mOnLoadMoreListener == null) {
				// Without a listener nothing is asked for, so false is returned; true comes only
				// after onLoadMore has been called.
				return false;
			}
			mOnLoadMoreListener.onLoadMore();
			return true;
		}
	};

	public WrapperViewPullAndLoadList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A later setOnScrollListener call replaces this listener and load-more stops.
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
