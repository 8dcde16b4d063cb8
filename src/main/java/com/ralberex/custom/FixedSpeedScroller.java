package com.ralberex.custom;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller that always takes the same time to scroll a page, whatever the distance (used by SlideViewPager)
 */
public class FixedSpeedScroller extends Scroller {

	/** Scroll duration in milliseconds */
	private static final int DURATION = 1200;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Fixed duration, whatever the distance.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The requested duration is ignored, so even a short settle after a partial swipe lasts
		// DURATION.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
