package com.ralberex.custom.stickylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * The load-more list of an alarm's comments that shows a StickyListHeadersAdapter's section headers above their sections,
 * as rows that scroll with the list
 */
public class StickyLoadListView extends LoadMoreCommentsListView {

	public StickyLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only a StickyListHeadersAdapter is wrapped, in a new AdapterWrapper on every call; any
		// other adapter, or null, reaches the list unchanged.
		super.setAdapter(adapter instanceof StickyListHeadersAdapter ? new AdapterWrapper((StickyListHeadersAdapter) adapter) : adapter);
	}

	/**
	 * Headers stay inline rows (see StickyPullAndLoadListView)
	 */
	public void setAreHeadersSticky(boolean areHeadersSticky) {
	}

	/**
	 * The list always draws all of its rows (see StickyPullAndLoadListView)
	 */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
	}
}
