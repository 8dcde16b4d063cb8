/*
 * Flattens a StickyListHeadersAdapter into one row list in which each section's header is an extra
 * row before the section's first item. buildRows encodes that layout in mRows and is rerun
 * whenever the delegate reports a change, after which this adapter notifies its own observers. The
 * delegate is observed only while this adapter has at least one observer. Every other method maps
 * a row back to a delegate position through mRows.
 */
package com.ralberex.custom.stickylistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * What the sticky list views show for a StickyListHeadersAdapter: its rows, with each section's header view
 * inserted as a row above the section's first row
 */
class AdapterWrapper extends BaseAdapter {

	private final StickyListHeadersAdapter mDelegate;

	/** For each shown row: the adapter position, or -(position + 1) for the header of the section starting there */
	private final ArrayList<Integer> mRows = new ArrayList<Integer>();

	private int mObservers = 0;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildRows();
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			buildRows();
			notifyDataSetInvalidated();
		}
	};

	AdapterWrapper(StickyListHeadersAdapter delegate) {
		mDelegate = delegate;
		buildRows();
	}

	private void buildRows() {
		mRows.clear();
		for (int i = 0; i < mDelegate.getCount(); i++) {
			// A section starts at position 0 and wherever the header id differs from the previous
			// item's; header ids A, A, B give mRows [-1, 0, 1, -3, 2], five rows.
			if (i == 0 || mDelegate.getHeaderId(i) != mDelegate.getHeaderId(i - 1)) {
				mRows.add(-i - 1);
			}
			mRows.add(i);
		}
	}

	private boolean isHeader(int row) {
		return mRows.get(row) < 0;
	}

	private int positionOf(int row) {
		int value = mRows.get(row);
		// Decodes both forms: -3 gives 2 and 2 gives 2, so a header row maps to its section's
		// first item.
		return value < 0 ? -value - 1 : value;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// The first observer rebuilds the rows, since the delegate may have changed while nobody
		// listened, and starts observing the delegate; the last one to leave stops it.
		if (mObservers++ == 0) {
			buildRows();
			mDelegate.registerDataSetObserver(mObserver);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		if (--mObservers == 0) {
			mDelegate.unregisterDataSetObserver(mObserver);
		}
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int row) {
		return isHeader(row) ? null : mDelegate.getItem(positionOf(row));
	}

	@Override
	public long getItemId(int row) {
		return isHeader(row) ? mDelegate.getHeaderId(positionOf(row)) : mDelegate.getItemId(positionOf(row));
	}

	@Override
	public int getViewTypeCount() {
		return mDelegate.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int row) {
		// Headers use the extra type one past the delegate's types, so a recycled header view is
		// never passed to getView for an item, or the reverse.
		return isHeader(row) ? mDelegate.getViewTypeCount() : mDelegate.getItemViewType(positionOf(row));
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		if (isHeader(row)) {
			return mDelegate.getHeaderView(positionOf(row), convertView, parent);
		}
		return mDelegate.getView(positionOf(row), convertView, parent);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Header rows are disabled, so not every row is enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int row) {
		return !isHeader(row) && mDelegate.isEnabled(positionOf(row));
	}
}
