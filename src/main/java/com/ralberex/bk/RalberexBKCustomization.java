/*
 * Base class for SDK UI hooks in which every method is empty, so a subclass overrides only the
 * widget types it restyles and the rest keep the SDK's look.
 */
package com.ralberex.bk;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents.BKActivityButtonTypes;
import com.quadavan.BKUIPrefComponents.BKActivityColorTypes;
import com.quadavan.BKUIPrefComponents.BKActivityImageViewType;
import com.quadavan.BKUIPrefComponents.BKActivityRatingTypes;
import com.quadavan.BKUIPrefComponents.BKActivityTextViewTypes;
import com.quadavan.BKUIPrefComponents.BKBGColors;
import com.quadavan.BKUIPrefComponents.BKUICheckBox;

import java.util.List;

public class RalberexBKCustomization {

	public void customizeTextView(BKActivityTextViewTypes actviityTextTypes,
			TextView activityTV) {

	}

	/**
	 * Receives the SDK's selected and unselected bitmap lists; a subclass changes ratings by
	 * adding to them.
	 */
	public void customizeRating(List<Bitmap> selectedRatingBitmapList,
			List<Bitmap> unselectedRatingBitmapList,
			BKActivityRatingTypes activityRatingTypes) {

	}

	public void customizeImageView(ImageView imageView,
			BKActivityImageViewType type) {

	}

	public void customizeButton(Button button,
			BKActivityButtonTypes activityButtonTypes) {

	}

	/**
	 * isCheckBox tells a check box from a radio button; the opinion subclass uses it to pick a
	 * drawable.
	 */
	public void customizeRadioButton(BKUICheckBox checkBox, boolean isCheckBox) {

	}

	public void customizeBGColor(BKBGColors bkUIColors,
			BKActivityColorTypes activityColorTypes) {

	}

}
