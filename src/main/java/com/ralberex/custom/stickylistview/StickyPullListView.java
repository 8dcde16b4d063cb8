package com.ralberex.custom.stickylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * A pull-to-refresh list that shows a StickyListHeadersAdapter's section headers above their sections, as rows
 * that scroll with the list
 */
public class StickyPullListView extends PullListView {

	/**
	 * Told when another section's header reaches the top of the list
	 */
	public interface OnStickyHeaderChangedListener {

		void onStickyHeaderChanged(StickyPullListView l, View header, int itemPosition, long headerId);
	}

	public StickyPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A StickyListHeadersAdapter is wrapped in a new AdapterWrapper each time; other adapters
		// and null go through unchanged.
		super.setAdapter(adapter instanceof StickyListHeadersAdapter ? new AdapterWrapper((StickyListHeadersAdapter) adapter) : adapter);
	}
}
