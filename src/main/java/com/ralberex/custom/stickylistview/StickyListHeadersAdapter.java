package com.ralberex.custom.stickylistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows fall into sections: consecutive rows with the same header id share one header view,
 * which the sticky list views show above the section's first row
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * @return the header view of the section the row at position belongs to
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * @return the id of the section the row at position belongs to
	 */
	long getHeaderId(int position);

	/**
	 * Implemented by screens that handle taps on section headers (headers here are plain rows that handle their
	 * own clicks, so it declares nothing)
	 */
	interface OnHeaderClickListener {
	}
}
