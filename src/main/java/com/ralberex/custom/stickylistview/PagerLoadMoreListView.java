package com.ralberex.custom.stickylistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The load-more list of a pager page (chat buddies, achievements, blocked users)
 */
public class PagerLoadMoreListView extends LoadMoreListView {

	/**
	 * Only the layout constructor exists. All behaviour comes from LoadMoreListView.
	 */
	public PagerLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
