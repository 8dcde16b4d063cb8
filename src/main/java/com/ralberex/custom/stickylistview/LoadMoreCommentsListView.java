package com.ralberex.custom.stickylistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The load-more list of an alarm's comments
 */
public class LoadMoreCommentsListView extends LoadMoreListView {

	/**
	 * Told when the comments are scrolled to their end
	 */
	public interface OnLoadMoreListener extends LoadMoreListView.OnLoadMoreListener {
	}

	/**
	 * Only the layout constructor exists, so this view is made by inflating XML.
	 */
	public LoadMoreCommentsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
