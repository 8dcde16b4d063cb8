/*
 * Styles the SDK's rating screens in the same way as the opinion customization: image views are
 * hidden, buttons use the bold font and text views the regular font from assets. Like and dislike
 * buttons take selector drawables, while navigation and submit buttons share one accent color. For
 * star ratings it adds a selected-star bitmap to the list the SDK passes in.
 */
package com.ralberex.bk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents.BKActivityButtonTypes;
import com.quadavan.BKUIPrefComponents.BKActivityColorTypes;
import com.quadavan.BKUIPrefComponents.BKActivityImageViewType;
import com.quadavan.BKUIPrefComponents.BKActivityRatingTypes;
import com.quadavan.BKUIPrefComponents.BKActivityTextViewTypes;
import com.quadavan.BKUIPrefComponents.BKBGColors;
import com.ralberex.R;
import com.ralberex.model.services.RalberexApplication;

import java.util.List;

@SuppressLint("NewApi")
public class RalberexBKRatingCustomization extends RalberexBKCustomization {

	private Context mContext;
	private Typeface mTypeface;

	public RalberexBKRatingCustomization(Context context) {
		super();
		this.mContext = context;
	}

	public void customizeBGColor(BKBGColors bkUIColors,
			BKActivityColorTypes activityColorTypes) {
		// Unlike the other overrides this one skips the super call, which changes nothing because
		// the base method is empty; every color type is left as it is.
		switch (activityColorTypes) {
		default:
			break;
		}
	}

	public void customizeImageView(ImageView imageView,
			BKActivityImageViewType type) {
		super.customizeImageView(imageView, type);
		imageView.setVisibility(View.GONE);
	}

	public void customizeButton(Button button,
			BKActivityButtonTypes activityButtonTypes) {
		super.customizeButton(button, activityButtonTypes);
		mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/bold.ttf");
		button.setTypeface(mTypeface);
		// Previous, next and submit share the accent background with white text; the done button
		// changes only its font.
		switch (activityButtonTypes) {
		case BACTIVITY_RATING_DONE_BUTTON:
			break;
		case BACTIVITY_RATING_LIKE_BUTTON:
			button.setBackgroundResource(R.drawable.bk_rating_like_selector);
			break;
		case BACTIVITY_RATING_DISLIKE_BUTTON:
			button.setBackgroundResource(R.drawable.bk_rating_dislike_selector);
			break;
		case BKACTIVITY_SURVEY_PREVIOUS_BUTTON:
			button.setBackgroundColor(Color.parseColor("#03AADC"));
			button.setTextColor(Color.WHITE);
			break;
		case BKACTIVITY_SURVEY_NEXT_BUTTON:
			button.setBackgroundColor(Color.parseColor("#03AADC"));
			button.setTextColor(Color.WHITE);
			break;
		case BKACTIVITY_SUBMIT_BUTTON:
			button.setBackgroundColor(Color.parseColor("#03AADC"));
			button.setTextColor(Color.WHITE);
			break;
		}
	}

	public void customizeRating(List<Bitmap> selectedRatingBitmapList,
			List<Bitmap> unselectedRatingBitmapList,
			BKActivityRatingTypes activityRatingTypes) {
		super.customizeRating(selectedRatingBitmapList,
				unselectedRatingBitmapList, activityRatingTypes);
		switch (activityRatingTypes) {

		case BKACTIVITY_STAR_RATING:
			// The bitmap is decoded from the application instance's resources rather than mContext
			// and appended after any bitmaps already in the caller's list, so that list must be
			// mutable; emoji ratings leave both lists unchanged.
			Bitmap bitmap = BitmapFactory.decodeResource(
					RalberexApplication.getInstance().getResources(),
					R.drawable.bk_star_selected);
			selectedRatingBitmapList.add(bitmap);
			break;
		case BKACTIVITY_EMOJI_RATING:

			break;
		}
	}

	public void customizeTextView(BKActivityTextViewTypes actviityTextTypes,
			TextView activityTV) {
		super.customizeTextView(actviityTextTypes, activityTV);
		mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/regular.ttf");
		activityTV.setTypeface(mTypeface);
		// Thank-you text and its app-store hint share the question's accent color on white; the
		// app-store keyword keeps its colors, and any type not listed gets only the new font.
		switch (actviityTextTypes) {
		case BKACTIVITY_THANK_YOU_TV:
			activityTV.setBackgroundColor(Color.WHITE);
			activityTV.setTextColor(Color.parseColor("#03AADC"));
			break;
		case BKACTIVITY_THANK_YOU_APPSTORE_HINT:
			activityTV.setBackgroundColor(Color.WHITE);
			activityTV.setTextColor(Color.parseColor("#03AADC"));
			break;
		case BKACTIVITY_THANK_YOU_APPSTORE_KEYWORD:
			break;
		case BKACTIVITY_QUESTION_TV:
			activityTV.setBackgroundColor(Color.WHITE);
			activityTV.setTextColor(Color.parseColor("#03AADC"));
			break;
		}
	}

}
