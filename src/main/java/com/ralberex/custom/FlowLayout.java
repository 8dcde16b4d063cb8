package com.ralberex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that places its children left to right in rows of at most getViewCount() views, starting a new row
 * when a row is full or out of width (the winks of one category)
 */
public class FlowLayout extends ViewGroup {

	/** Views per row */
	private static final int VIEW_COUNT = 3;

	/** Position of the category shown */
	private int mCategoryPosition = 0;

	/** Minimum height */
	private int mHeightValue = 0;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return the number of views in a full row
	 */
	public int getViewCount() {
		return VIEW_COUNT;
	}

	public void setCategoryPosition(int position) {
		mCategoryPosition = position;
	}

	/**
	 * @param height
	 *            the least height the layout takes
	 */
	public void setHeightValue(int height) {
		mHeightValue = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Children are measured here. The result is the bottom of the last row.
		int height = placeChildren(width, widthMeasureSpec, false);
		// mHeightValue is a floor, e.g. rows ending at 150 with a value of 200 ask for 200.
		height = Math.max(height + getPaddingBottom(), mHeightValue);
		// resolveSize keeps the result within an exact or at-most height from the parent.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the sizes from the last measure. The width spec is not read when laying out.
		placeChildren(r - l, 0, true);
	}

	/**
	 * Measures (or lays out) the children row by row
	 * 
	 * @return the bottom of the last row
	 */
	private int placeChildren(int width, int widthMeasureSpec, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int inRow = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Gone children take no slot in a row.
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Children always carry these params, because checkLayoutParams makes the framework
			// convert any others.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (!layout) {
				// Heights are unspecified, so each row grows with its tallest child.
				measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			}
			int w = lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
			// A row breaks after VIEW_COUNT views, or when the next view would pass the right
			// padding. A row's first view is placed even if it is too wide, so no row is left
			// empty. E.g. width 300 and views 120 wide, with no margins: two fit (240), and the
			// third would end at 360, so it starts row two.
			if (inRow == VIEW_COUNT || (inRow > 0 && x + w > right)) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
				inRow = 0;
			}
			if (layout) {
				int left = x + lp.leftMargin;
				int top = y + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			x += w;
			// A row's height includes its tallest child's vertical margins.
			rowHeight = Math.max(rowHeight, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin);
			inRow++;
		}
		// With no visible children, this is the top padding.
		return y + rowHeight;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height are carried over from other params.
		return new LayoutParams(p.width, p.height);
	}

	/**
	 * Layout parameters of a FlowLayout child: size and margins
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
