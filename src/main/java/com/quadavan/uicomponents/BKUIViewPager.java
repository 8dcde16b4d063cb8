/*
 * ViewPager that can page vertically, be locked, and animate with a fixed duration. Vertical mode
 * adds a page transformer that cancels the normal horizontal slide and moves pages along y
 * instead. It also swaps each touch event's x and y before ViewPager handles it, so vertical drags
 * drive the horizontal paging logic. The customScroller option uses reflection to replace
 * ViewPager's private scroller with one that always takes 400 ms. pagingEnabled starts true and
 * gates both touch interception and touch handling.
 */
package com.quadavan.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class BKUIViewPager extends ViewPager {

	/**
	 * Set to true in configure; while false, the pager neither intercepts nor handles touches.
	 */
	private boolean              pagingEnabled;
	private boolean vertical = false;
	private boolean customScroller = false;

	@SuppressLint("NewApi")
	private class FadeSlidePageTransformer implements ViewPager.PageTransformer {
		@SuppressLint("NewApi")
		@Override
		public void transformPage(View view, float position) {

			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();
			// Pages more than one page away are hidden, and pages within one page are fully
			// opaque.
			if (position < -1) {
				view.setAlpha(0);

			} else if (position <= 1) {
				view.setAlpha(1);

				// A translationX of -position times the width cancels ViewPager's horizontal
				// offset, and translationY places the page vertically; position 0.5 on a 1000 px
				// tall page moves it down 500 px.
				view.setTranslationX(pageWidth * -position);
				float yPosition = position * pageHeight;
				view.setTranslationY(yPosition);

			} else {
				view.setAlpha(0);
			}
		}

	}

	private static class FixedScroller extends Scroller {

		public FixedScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		/**
		 * The scroll length does not change the time, so even a one-pixel settle takes 400 ms.
		 */
		@SuppressLint("NewApi")
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignore received duration and use fixed one instead
			super.startScroll(startX, startY, dx, dy, 400);
		}
	}

	/**
	 * customScroller must be assigned before configure, which reads that field; vertical is passed
	 * in directly.
	 */
	public BKUIViewPager(Context context, boolean vertical, boolean customScroller) {
		super(context);
		this.vertical = vertical;
		this.customScroller = customScroller;
		configure(vertical);
	}

	private void configure(boolean orientation) {

		if (orientation) {
			applyPageTransformer();

		}

		pagingEnabled = true;

		if (customScroller) {
			installFixedScroller();
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// The && short-circuits, so ViewPager's own interception is skipped entirely while paging
		// is off.
		return this.pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		if (this.pagingEnabled) {

			// The event is changed in place, so vertical movement reaches ViewPager as horizontal
			// movement.
			if (vertical) {

				// The coordinates of the two are reversed
				event.setLocation(event.getY(), event.getX());

				flag = super.onTouchEvent(event);

			} else {

				event.setLocation(event.getX(), event.getY());
				flag = super.onTouchEvent(event);
			}
		}

		// Returns false while paging is off, leaving the touch unconsumed.
		return flag;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	/**
	 * Apply Animation
	 */
	@SuppressLint("NewApi")
	private void applyPageTransformer() {
		setPageTransformer(true, new FadeSlidePageTransformer());
		// Overscroll effects are turned off together with the vertical transformer.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	private void installFixedScroller() {
		try {
			Class<? extends ViewPager> viewpager = ViewPager.class;
			// Relies on the private field name mScroller; if it is missing, the exception is
			// printed and the default scroller stays.
			Field scroller = viewpager.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new FixedScroller(getContext()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setCurrentItem
	 * 
	 * @param item
	 * @param smoothScroll
	 */
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

}
