/*
 * Base view for a five-slot rating control whose slots are drawn by subclasses. onDraw asks
 * drawRatingStar to paint slots 0 to 4 with the current rating. Moving or lifting a finger maps
 * its x position to a whole rating; when that differs from the current value, the view stores it,
 * redraws and notifies the listener with fromUser true. setRating does the same with fromUser
 * false. Subclasses supply the slot drawing, the drawable size used to map touches, and the "no
 * selection" value through getDefaultOption.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.quadavan.activity.survey.ScreenSizeHelper;

public abstract class BKUIAbsRatingBar extends View {


	public interface OnRatingBarChangeListener {
		public void onRatingChanged(BKUIAbsRatingBar bkuiRatingBar, float rating, boolean fromUser);
	}

	private OnRatingBarChangeListener listener;
	private float stepSize = 1.0f;
	/**
	 * Initialised from getDefaultOption() in the constructor, which runs before subclass fields
	 * are set, so an override must not read them.
	 */
	protected float rating;
	protected Rect sourceRect, destRect;

	public BKUIAbsRatingBar(Context context) {
		super(context);
		rating = getDefaultOption();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < 5; i++) {

			drawRatingStar(canvas, i, rating);
		}
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float value) {
		updateRating(value, false);
	}

	/**
	 * Updates rating
	 * 
	 * @param value
	 * @param fromTouch
	 */
	void updateRating(float value, boolean fromTouch) {
		if (value >= 5) {
			rating = 5;
		}

		rating = value;
		// The redraw is requested before the listener runs, and setRating notifies the listener
		// even when the value has not changed.
		invalidate();
		notifyRatingChanged(fromTouch);
	}

	/**
	 * 
	 * @param fromTouch
	 */
	void notifyRatingChanged(boolean fromTouch) {

		if (listener != null) {
			listener.onRatingChanged(this, getRating(), fromTouch);
		}
	}

	/**
	 * setOnRatingBarChangeListener
	 * 
	 * @param listener
	 */
	public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
		this.listener = listener;
	}

	protected abstract void drawRatingStar(Canvas canvas, int imageIndex, float rating);

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		// ACTION_UP falls through to ACTION_MOVE, so both dragging and lifting update the rating;
		// ACTION_DOWN alone changes nothing.
		case MotionEvent.ACTION_UP:

		case MotionEvent.ACTION_MOVE:

			float touchX = ratingFromTouchX(event.getX());
			float rating = 0f;

			// Any position past the left padding rounds up to the next whole slot: 0.5 becomes 1.5
			// and is cast to 1, 3.0 becomes 4, and the clamped 4.0 becomes 5.
			if (touchX > 0) {

				touchX += 1;

				rating = (int) touchX;
			} else {
				// Only a touch at or left of the padding edge gives 0, which is replaced by the
				// default option.
				rating = getDefaultOption();

			}
			if (rating != this.rating) {
				updateRating(rating, true);

			}
			break;

		}
		// True for every action, so this view keeps getting the rest of the gesture once it takes
		// ACTION_DOWN.
		return true;
	}

	private float ratingFromTouchX(float touchX) {
		int scaleFactor = ScreenSizeHelper.getDensityTextSize(getContext()) / 2;
		// Converts x into drawable widths past the left padding, limited to 0 to 4; for example, x
		// 250 with padding 10 and width 80 gives 3.0.
		touchX = Math.max((touchX - getPaddingLeft()) / getRatingDrawableWidth(), 0);
		touchX = Math.min(touchX, 4.0f);

		return touchX;
	}

	/**
	 * The same value is the starting rating and the result of a touch at the left edge.
	 */
	protected int getDefaultOption() {
		return 0;

	}

	protected abstract int getRatingDrawableWidth();

	protected abstract int getRatingDrawableHeight();

}
