/*
 * Draws a translucent blue overlay over the view except for a rectangular target, then writes a
 * magenta caption near it. setDimensions sets the target from screen coordinates, moves its top up
 * by the status bar height, and calls invalidate. onDraw then covers the area around the target
 * with up to four strips, choosing the layout by whether the target touches the bottom edge, the
 * top edge, or neither. The caption text and its position are set only by setDimensions.
 */
package com.quadavan.activity.tutorials;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.quadavan.utils.BKUtilLogger;

public class InteractiveTutorialFrameLayout extends View {
	private Paint paint = new Paint();
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int width;
	private int height;
	private String text;
	private int textX;
	private int textY;

	public InteractiveTutorialFrameLayout(Context context) {
		super(context);

	}

	/**
	 * Computes the bounds only; the text and its position stay unset. If subtracting the status
	 * bar height would push the top below zero, the raw top is kept.
	 */
	public InteractiveTutorialFrameLayout(Context context, int width, int height, int leftX, int topY) {
		super(context);
		this.width = width;
		this.height = height;
		left = leftX + 0;
		right = left + width;
		top = topY - getStatusBarHeight();
		if (top < 0) {
			top = topY - 0;
		}
		bottom = top + height;
	}

	public void setDimensions(int width, int height, int leftX, int topY, String text) {
		this.width = width;
		this.height = height;
		left = leftX + 0;
		right = left + width;

		if (getStatusBarHeight() != 0) {
			top = topY - getStatusBarHeight();
		} else {
			top = topY - 0;
		}

		bottom = top + height;
		this.text = text;
		// Example: leftX 300, topY 500, width 200, height 100 and a 60 px status bar put the
		// target at 300..500 across and 440..540 down, and the caption starts at (100, 415).
		textX = left - 200;
		textY = top - 25;

		invalidate();
	}

	@SuppressLint("ResourceAsColor")
	@TargetApi(19)
	@Override
	public void onDraw(Canvas canvas) {
		Rect rect = new Rect();
		getDrawingRect(rect);
		Rect topHole;

		Paint paint = new Paint();
		// Alpha 55 out of 255 keeps the content under the overlay visible.
		paint.setARGB(55, 0, 0, 204);
		paint.setStyle(Paint.Style.FILL);
		// Exact equality picks the case, so a target that ends one pixel short of the bottom falls
		// into the general branch.
		if (bottom == rect.bottom) {
			// target touches the bottom edge
			topHole = new Rect(rect.left, rect.top, rect.right, top);
			if (topHole.width() > 0 && topHole.height() > 0) {
				BKUtilLogger.showDebugLog("bk_test",
						"left==" + rect.left + "  right==" + rect.right + " top==" + rect.top + " bottom==" + top);
				canvas.drawRect(topHole, paint);
			}
			Rect leftHole = new Rect(rect.left, topHole.bottom, left, rect.bottom);
			if (leftHole.width() > 0 && leftHole.height() > 0) {
				canvas.drawRect(leftHole, paint);
			}

			Rect rightHole = new Rect(right, topHole.bottom, rect.right, rect.bottom);
			if (rightHole.width() > 0 && rightHole.height() > 0) {
				canvas.drawRect(rightHole, paint);
			}

		} else if (top == rect.top) {
			// target touches the top edge
			textY = height + 50;
			Rect bottomHole = new Rect(rect.left, bottom, rect.right, rect.bottom);
			if (bottomHole.width() > 0 && bottomHole.height() > 0) {
				canvas.drawRect(bottomHole, paint);
			}
			// textY, changed above to height + 50, stays in the field, so the caption stays below
			// the target until setDimensions resets it.
			Rect leftHole = new Rect(rect.left, 0, left, bottomHole.top);
			if (leftHole.width() > 0 && leftHole.height() > 0) {
				canvas.drawRect(leftHole, paint);
			}

			Rect rightHole = new Rect(right, 0, rect.right, bottomHole.top);
			if (rightHole.width() > 0 && rightHole.height() > 0) {
				canvas.drawRect(rightHole, paint);
			}
		} else {
			// target lies between the top and bottom edges
			topHole = new Rect(rect.left, rect.top, rect.right, top);
			if (topHole.width() > 0 && topHole.height() > 0) {
				BKUtilLogger.showDebugLog("bk_test",
						"middle left==" + rect.left + "middle right==" + rect.right + "middle top==" + rect.top
								+ "middle bottom==" + top);
				canvas.drawRect(topHole, paint);
			}

			// Starts at top + height, which equals bottom.
			Rect bottomHole = new Rect(rect.left, topHole.bottom + height, rect.right, rect.bottom);
			if (bottomHole.width() > 0 && bottomHole.height() > 0) {
				BKUtilLogger.showDebugLog("bk_test",
						"bottom left==" + rect.left + "middle right==" + rect.right + "middle top==" + topHole.bottom
								+ bottom + "middle bottom==" + rect.bottom);
				canvas.drawRect(bottomHole, paint);
			}

			// The side strips cover only the target's own rows, so the four strips never overlap.
			Rect leftHole = new Rect(rect.left, topHole.bottom, left, bottomHole.top);
			if (leftHole.width() > 0 && leftHole.height() > 0) {
				canvas.drawRect(leftHole, paint);
			}
			Rect rightHole = new Rect(right, topHole.bottom, rect.right, bottomHole.top);
			if (rightHole.width() > 0 && rightHole.height() > 0) {
				canvas.drawRect(rightHole, paint);
			}

		}

		// Alpha 0 makes this fill invisible, so the target area stays uncovered.
		Paint paint2 = new Paint();
		paint2.setARGB(0, 255, 255, 14);
		paint2.setStyle(Paint.Style.FILL);

		RectF r = new RectF();
		r.set(left, top, right, bottom);
		paint2.setStrokeWidth(1);
		canvas.drawRect(r, paint2);

		Paint p1 = new Paint();
		p1.setColor(Color.MAGENTA);
		p1.setTextSize(30);
		p1.setStrokeWidth(25);
		p1.setStyle(Paint.Style.FILL);

		canvas.drawText(text, textX, textY, p1);
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Reads the platform's status_bar_height dimension. getIdentifier returns 0 when it is
		// absent, which leaves the result at 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}

		BKUtilLogger.showDebugLog("bk_test", "status bar height==" + result);
		return result;
	}
}
