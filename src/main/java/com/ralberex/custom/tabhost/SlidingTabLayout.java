package com.ralberex.custom.tabhost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page titled by the pager adapter, with a line under the selected tab
 * that follows the pager as it scrolls; tapping a tab shows its page
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip mTabStrip;

	private int mTabViewLayoutId = 0;

	private int mTabViewTextViewId = 0;

	private ViewPager mViewPager;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fills the viewport so the weighted tabs stretch to the full width when together they are
		// narrower than the screen.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @param layoutResId
	 *            layout of a tab
	 * @param textViewId
	 *            id of the tab's title TextView in that layout
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/**
	 * @param colors
	 *            colour of the selected tab's line, one per tab in turn
	 */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.mColors = colors;
		mTabStrip.invalidate();
	}

	/**
	 * Builds a tab for each page of the pager and follows its scrolling
	 */
	public void setViewPager(ViewPager viewPager) {
		// Old tabs go first, so calling this again, or with null, leaves no tabs from an earlier
		// pager.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager == null) {
			return;
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mTabStrip.onPageScrolled(position, positionOffset);
				View tab = mTabStrip.getChildAt(position);
				if (tab != null) {
					// Keeps the tab row scrolled with the pager: halfway past page 1 with
					// 200-pixel tabs scrolls to 200 + 100 = 300.
					scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
				}
			}
		});
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View tab;
			TextView title;
			if (mTabViewLayoutId != 0) {
				tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				title = (TextView) tab.findViewById(mTabViewTextViewId);
			} else {
				title = new TextView(getContext());
				title.setGravity(Gravity.CENTER);
				int padding = (int) (16 * getResources().getDisplayMetrics().density);
				title.setPadding(padding, padding, padding, padding);
				tab = title;
			}
			// A custom layout without a view of id mTabViewTextViewId gives a null title, and the
			// tab is added untitled.
			if (title != null) {
				title.setText(adapter.getPageTitle(i));
			}
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(page);
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the strip.
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Places the line under the current page at once, before any scroll happens.
		mTabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
	}

	/**
	 * The tabs in a row, drawing the selected tab's line
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint mPaint = new Paint();

		private final int mThickness;

		private int[] mColors = { 0xFF33B5E5 };

		private int mSelectedPosition = 0;

		private float mSelectionOffset = 0f;

		TabStrip(Context context) {
			super(context);
			// A LinearLayout skips onDraw unless this is cleared, and the line would never be
			// drawn.
			setWillNotDraw(false);
			mThickness = (int) (3 * getResources().getDisplayMetrics().density);
		}

		void onPageScrolled(int position, float offset) {
			mSelectedPosition = position;
			mSelectionOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View selected = getChildAt(mSelectedPosition);
			if (selected == null || mColors.length == 0) {
				return;
			}
			int left = selected.getLeft();
			int right = selected.getRight();
			View next = getChildAt(mSelectedPosition + 1);
			if (next != null && mSelectionOffset > 0f) {
				// Slides the line toward the next tab: offset 0.25 from a tab at 0 toward one at
				// 200 puts the left edge at 50.
				left = (int) (left + mSelectionOffset * (next.getLeft() - left));
				right = (int) (right + mSelectionOffset * (next.getRight() - right));
			}
			// Colours cycle by tab: with two colours, tabs 0 and 2 use the first.
			mPaint.setColor(mColors[mSelectedPosition % mColors.length]);
			canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
		}
	}
}
