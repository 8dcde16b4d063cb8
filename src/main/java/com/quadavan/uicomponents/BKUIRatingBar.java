/*
 * Star rating view that can show fractional ratings. Each of the five slots is drawn as a full
 * rated star, a blank star, or a split star made from the left part of the rated bitmap and the
 * right part of the unrated one. sourceRect and destRect are reused for every split draw. Since
 * the unrated slice uses the rated star's widths, the two bitmaps need the same size.
 */
package com.quadavan.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BKUIRatingBar extends BKUIAbsRatingBar {

	private Bitmap ratedStarBitmap;
	private Bitmap unratedStarBitmap;
	
	public BKUIRatingBar(Context context,Bitmap ratedStarBitmap,Bitmap unratedStarBitmap) {
		super(context);
		this.ratedStarBitmap=ratedStarBitmap;
		this.unratedStarBitmap=unratedStarBitmap;
		// Both rectangles start at the rated star's full size and are overwritten in place by each
		// split draw.
		sourceRect=new Rect(0,0,this.ratedStarBitmap.getWidth(),this.ratedStarBitmap.getHeight());   destRect=new Rect(sourceRect);
	}

	@Override
	protected void drawRatingStar(Canvas canvas, int imageIndex, float rating) {

		Bitmap ratedStar = getRatedStar();
		float rateIndex = (imageIndex + 1);

		// Slots whose 1-based index is below the rating are drawn full; rating 2.5 fills slots 0
		// and 1.
		if (rateIndex < rating) {
			// Draw full rating Image
			canvas.drawBitmap(ratedStar, ratedStar.getWidth() * imageIndex, 0, null);

		} else if (rating - imageIndex > 0 && rating - imageIndex <= 1) {

			// This branch handles the slot where the rating lies above the slot index and at most
			// one more; a whole rating such as 3.0 lands here for slot 2 with fraction 1.0, which
			// draws a full rated star.
			int w = ratedStar.getWidth();
			int h = ratedStar.getHeight();

			// With a 40 px star and fraction 0.5, 20 px come from the rated bitmap and 20 from the
			// unrated one; the int cast truncates.
			int ratedStarWidth = (int) (ratedStar.getWidth() * (rating - imageIndex));
			int unRatedStarWidth = w - ratedStarWidth;

			int offX = w * imageIndex;
			int offY = 0;

			// rect.set(left, top, right, bottom)
			if (ratedStarWidth > 0) {

				// source
				sourceRect.set(0, 0, ratedStarWidth, ratedStar.getHeight());
				// destination
				destRect.set(offX, offY, offX + ratedStarWidth, ratedStar.getHeight());

				canvas.drawBitmap(ratedStarBitmap, sourceRect, destRect, null);
			}

			if (unRatedStarWidth > 0) {

				// Copies the same right-hand columns of the unrated bitmap so the two pieces join
				// into one star.
				sourceRect.set(ratedStarWidth, 0, ratedStarWidth + unRatedStarWidth, unratedStarBitmap.getHeight());
				// destination
				destRect.set(offX + ratedStarWidth, offY, ratedStarWidth + offX + unRatedStarWidth, unratedStarBitmap.getHeight());

				canvas.drawBitmap(unratedStarBitmap, sourceRect, destRect, null);
			}

		} else {
			// Draw blank Image
			canvas.drawBitmap(unratedStarBitmap, unratedStarBitmap.getWidth() * imageIndex, 0, null);
		}
	}

	private Bitmap getRatedStar() {

		return ratedStarBitmap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@SuppressLint
	("NewApi")	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Unlike the emoji bar, the stars sit side by side with no gap, so the width is five star
		// widths.
		int rateWidth = getRatingDrawableWidth() * 5;
		int rateHeight = getRatingDrawableHeight();

		setMeasuredDimension(resolveSizeAndState(rateWidth, widthMeasureSpec, 0), resolveSizeAndState(rateHeight, heightMeasureSpec, 0));
	}

	@Override
	protected int getRatingDrawableWidth() {
		return unratedStarBitmap.getWidth();
	}

	@Override
	protected int getRatingDrawableHeight() {
		return unratedStarBitmap.getHeight();
	}

}
