/*
 * Draws a ring of fixed track colour with a white arc from the top covering the progress share,
 * and an optional centred title. Setters clamp or normalise their values and request a redraw.
 * onDraw sizes everything from the smaller content side, so the ring stays circular and centred in
 * any view shape.
 */
package com.ralberex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring (0 to 100) with a title in its centre, e.g. while an alarm's content uploads
 */
public class CircularProgressBarWithPrg extends View {

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mOval = new RectF();

	private int mProgress = 0;

	private String mTitle = "";

	public CircularProgressBarWithPrg(Context context) {
		this(context, null);
	}

	public CircularProgressBarWithPrg(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setColor(0x40FFFFFF);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(Color.WHITE);
		mTitlePaint.setColor(Color.WHITE);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param progress
	 *            0 to 100
	 */
	public void setProgress(int progress) {
		// Clamped, so 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(100, progress));
		// postInvalidate lets progress be set from a background thread, not only the UI thread.
		postInvalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * @param title
	 *            text shown in the centre
	 */
	public void setTitle(String title) {
		// Null becomes empty, so onDraw can test the length without a null check.
		mTitle = title == null ? "" : title;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Size of the largest square inside the padding. Nothing is drawn until the view has
		// content area.
		int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float stroke = size / 12f;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The radius leaves half the stroke inside the square. At 120 px the stroke is 10 and the
		// radius 55, so the stroke's outer edge is at 60, the square's edge.
		float radius = (size - stroke) / 2f;
		mTrackPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeWidth(stroke);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawOval(mOval, mTrackPaint);
		// 270 degrees is the top, and the sweep runs clockwise, so progress 25 gives a 90 degree
		// arc ending at the right.
		canvas.drawArc(mOval, 270, 360f * mProgress / 100, false, mProgressPaint);
		if (mTitle.length() > 0) {
			mTitlePaint.setTextSize(size / 5f);
			// ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// down until the text's middle sits at cy.
			canvas.drawText(mTitle, cx, cy - (mTitlePaint.descent() + mTitlePaint.ascent()) / 2, mTitlePaint);
		}
	}
}
