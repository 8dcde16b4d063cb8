/*
 * Reserves space for dividers in getItemOffsets and paints the divider drawable into that space in
 * onDraw. Both use the same rules, so the drawing always lands in the gap reserved for it. A row
 * gets space and a divider above it if it is the first row and the first-divider flag is set, or
 * if it is at or after the start position. Only the last row can get one below it, when the
 * last-divider flag is set. Each divider spans the RecyclerView's width inside its padding and is
 * mHeight tall.
 */
package com.ralberex.custom;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider above each RecyclerView row from a start position on, and optionally above the first and
 * below the last row
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;

	private final boolean mShowFirstDivider;

	private final boolean mShowLastDivider;

	/** First adapter position that gets a divider above it (rows before it, e.g. a header, get none) */
	private final int mStartPosition;

	/**
	 * Divider thickness in pixels, used both for the reserved gap and for the drawable's bounds.
	 */
	private final int mHeight;

	public RecyclerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider, int startPosition, int height) {
		mDivider = divider;
		mShowFirstDivider = showFirstDivider;
		mShowLastDivider = showLastDivider;
		mStartPosition = startPosition;
		mHeight = height;
	}

	private boolean hasDividerAbove(int position) {
		// Position 0 follows only the first-divider flag. With a start of 2, position 1 gets no
		// divider and positions 2 on each get one.
		return position == 0 ? mShowFirstDivider : position >= mStartPosition;
	}

	private boolean hasDividerBelow(int position, RecyclerView.State state) {
		// Uses the state's item count so the check follows the adapter's current size.
		return mShowLastDivider && position == state.getItemCount() - 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// Views with no adapter position get no offsets.
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		if (hasDividerAbove(position)) {
			outRect.top = mHeight;
		}
		if (hasDividerBelow(position, state)) {
			outRect.bottom = mHeight;
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (hasDividerAbove(position)) {
				// Drawn in the gap above the child, outside its top margin, from mHeight above up
				// to that edge.
				int bottom = child.getTop() - params.topMargin;
				mDivider.setBounds(left, bottom - mHeight, right, bottom);
				mDivider.draw(c);
			}
			if (hasDividerBelow(position, state)) {
				int top = child.getBottom() + params.bottomMargin;
				mDivider.setBounds(left, top, right, top + mHeight);
				mDivider.draw(c);
			}
		}
	}
}
