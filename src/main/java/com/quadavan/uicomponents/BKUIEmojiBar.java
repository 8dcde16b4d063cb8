/*
 * Five-emoji picker built on the rating bar base. Each slot draws its own bitmap from either the
 * selected or the unselected list, and the slots are spaced by ScreenSizeHelper.getDensityTextSize
 * pixels. The current rating decides which slot shows its selected image. The default option of -1
 * leaves every emoji unselected until the user touches the bar.
 */
package com.quadavan.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quadavan.activity.survey.ScreenSizeHelper;

import java.util.List;

public class BKUIEmojiBar extends BKUIAbsRatingBar {

	private  List<Bitmap> unselectedEmojis;
	private List<Bitmap> selectedEmojis;


	/**
	 * Each list needs at least five bitmaps because slots 0 to 4 are drawn, and sizing reads
	 * element 0 of the selected list.
	 */
	public BKUIEmojiBar(Context context, List<Bitmap> selectedEmojis, List<Bitmap> unselectedEmojis) {
		super(context);
		this.unselectedEmojis = unselectedEmojis;
		this.selectedEmojis = selectedEmojis;


	}

	@Override
	protected int getDefaultOption() {

		// -1 matches no slot, so at first every emoji draws unselected.
		return -1;
	}

	@Override
	protected void drawRatingStar(Canvas canvas, int imageIndex, float rating) {
		Bitmap icon = null;
		// A rating of 0, which setRating can set, shows the selected image in every slot;
		// otherwise only the slot whose index plus 1 equals the rating is selected, so rating 3
		// selects slot 2.
		if (rating == 0) {
			icon = selectedEmojis.get(imageIndex);
			
		
		} else {
			if ((imageIndex + 1) == rating) {
				icon = selectedEmojis.get(imageIndex);
			} else {
				icon = unselectedEmojis.get(imageIndex);
			}
			
		}

		// Slot x = index times (icon width + gap); with 60 px icons and a 10 px gap, slot 2 starts
		// at 140, and every slot's y is 0.
		canvas.drawBitmap(icon, icon.getWidth() * imageIndex + (ScreenSizeHelper.getDensityTextSize(getContext()) * imageIndex), 0, null);
	}

	@Override
	protected int getRatingDrawableWidth() {
		return selectedEmojis.get(0).getWidth();
	}

	@Override
	protected int getRatingDrawableHeight() {
		// The height is the first icon's width, so each slot is measured as a square.
		return selectedEmojis.get(0).getWidth();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Five icons plus four gaps; 60 px icons with a 10 px gap give 340.
		int rateWidth = (getRatingDrawableWidth() * 5) + ScreenSizeHelper.getDensityTextSize(getContext()) * 4;
		int rateHeight = getRatingDrawableHeight();

		setMeasuredDimension(resolveSizeAndState(rateWidth, widthMeasureSpec, 0), resolveSizeAndState(rateHeight, heightMeasureSpec, 0));
	}
}
