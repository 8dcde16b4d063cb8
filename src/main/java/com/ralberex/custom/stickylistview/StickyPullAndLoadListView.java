package com.ralberex.custom.stickylistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * A pull-to-refresh, load-more list that shows a StickyListHeadersAdapter's section headers above their sections.
 * The headers are rows of the list and scroll with it (the adapters keep hold of the header view they built
 * last, so no second pinned copy is made).
 */
public class StickyPullAndLoadListView extends WrapperViewPullAndLoadList {

	public StickyPullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Each call wraps a StickyListHeadersAdapter in a fresh AdapterWrapper; other adapters and
		// null pass through as they are.
		super.setAdapter(adapter instanceof StickyListHeadersAdapter ? new AdapterWrapper((StickyListHeadersAdapter) adapter) : adapter);
	}

	/**
	 * Headers stay inline rows (see the class comment)
	 */
	public void setAreHeadersSticky(boolean areHeadersSticky) {
	}

	/**
	 * The list always draws all of its rows (see the class comment)
	 */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
	}

	/**
	 * Lets the screen's background show through the list
	 */
	public void setBackGroundTransparent() {
		setBackgroundColor(Color.TRANSPARENT);
		// The cache colour hint is cleared too, or the list paints its rows over a solid colour
		// while it scrolls.
		setCacheColorHint(Color.TRANSPARENT);
	}
}
