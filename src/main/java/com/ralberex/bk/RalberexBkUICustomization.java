/*
 * Routes each styling callback from the BKUIPrefComponents interface to one of three per-activity
 * customizers, chosen by the activity type: survey, ratings or opinion poll. The three customizers
 * are built once in the constructor from the same context and reused for every call. An activity
 * type that matches no case falls to default and leaves the view untouched. The separator and
 * graph callbacks do nothing, and the bottom position is always zero.
 */
package com.ralberex.bk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.activitymanager.BKActivityTypes;

import java.util.List;

public class RalberexBkUICustomization implements BKUIPrefComponents {
	
	/**
	 * Used only at construction, to hand to the three customizers.
	 */
	private Context mContext;


	/**
	 * One customizer per activity type, each living as long as this object; the survey one keeps
	 * only a typeface that it resets on each call.
	 */
	private RalberexBKSurveyCustomization surveyCust;
	private  RalberexBKRatingCustomization ratingCust;
	private  RalberexBKOpinionCustomization opinionCust;
	
	/**
	 * All three customizers receive the same context, so they all depend on it staying valid for
	 * as long as this object is used.
	 */
	public RalberexBkUICustomization(Context context) {
		mContext = context;
		surveyCust = new RalberexBKSurveyCustomization(mContext);
		ratingCust = new RalberexBKRatingCustomization(mContext);
		opinionCust = new RalberexBKOpinionCustomization(mContext);
	}

	@Override
	public void setPreferencesForTextView(TextView textView,
			BKActivityTypes activityType, BKActivityTextViewTypes textViewType) {

		// The customizer takes its arguments in the opposite order, with the type before the view.
		switch (activityType) {
		case ACTIVITY_SURVEY:
			surveyCust.customizeTextView(textViewType, textView);

			break;
		case ACTIVITY_RATINGS:
			ratingCust.customizeTextView(textViewType, textView);
			break;
		case ACTIVITY_OPINION_POLL:
			opinionCust.customizeTextView(textViewType, textView);
			break;
		default:
			break;
		}
		
	}
	
	
	@Override
	public void setPreferencesForImageView(ImageView imageView,
			BKActivityTypes activityType, BKActivityImageViewType imageType) {
		
		switch (activityType) {
		case ACTIVITY_SURVEY:
			surveyCust.customizeImageView(imageView,imageType);

			break;
		case ACTIVITY_RATINGS:
			ratingCust.customizeImageView(imageView,imageType);
			break;
		case ACTIVITY_OPINION_POLL:
			opinionCust.customizeImageView(imageView,imageType);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Empty, so separator views keep whatever styling they already have.
	 */
	@Override
	public void setPreferencesForOptionsSeparatorView(View separatorView,
			BKActivityTypes bkActivityTypes) {
	}

	@Override
	public void setPreferencesForButton(Button button,
			BKActivityTypes activityType, BKActivityButtonTypes buttonType) {
		
		switch (activityType) {
		case ACTIVITY_SURVEY:
			surveyCust.customizeButton(button, buttonType);

			break;
		case ACTIVITY_RATINGS:
			ratingCust.customizeButton(button, buttonType);
			break;
		case ACTIVITY_OPINION_POLL:
			opinionCust.customizeButton(button, buttonType);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void setCheckBoxRadioSelectorResource(BKUICheckBox checkboxRadioBtn,
			BKActivityTypes activityType, boolean isCheckBox) {

		
		// The flag passes through unchanged and decides, inside the customizer, between check
		// artwork and radio artwork.
		switch (activityType) {
		case ACTIVITY_SURVEY:
			surveyCust.customizeRadioButton(checkboxRadioBtn, isCheckBox);

			break;
		case ACTIVITY_RATINGS:
			ratingCust.customizeRadioButton(checkboxRadioBtn, isCheckBox);
			break;
		case ACTIVITY_OPINION_POLL:
			opinionCust.customizeRadioButton(checkboxRadioBtn, isCheckBox);
			break;
		default:
			break;
		}

	
		
	}

	

	@Override
	public void setRatingSelectorResource(List<Bitmap> selectedRatingBitmapList,
			List<Bitmap> unselectedRatingBitmapList,
			BKActivityTypes bkActivityTypes,
			BKActivityRatingTypes bkActivityRatingTypes) {
		
		// The caller's lists are passed by reference, so the chosen customizer fills them in
		// place; for a survey with the star type, the selected list gains one bitmap.
		switch (bkActivityTypes) {
		case ACTIVITY_SURVEY:
			surveyCust.customizeRating(selectedRatingBitmapList, unselectedRatingBitmapList, bkActivityRatingTypes);

			break;
		case ACTIVITY_RATINGS:
			ratingCust.customizeRating(selectedRatingBitmapList, unselectedRatingBitmapList, bkActivityRatingTypes);
			break;
		case ACTIVITY_OPINION_POLL:
			opinionCust.customizeRating(selectedRatingBitmapList, unselectedRatingBitmapList, bkActivityRatingTypes);
			break;
		default:
			break;
		}
		
		
		
	
	}

	@Override
	public int getPositionPercentageFromBottom(
			BKActivityTypes bkActivityTypes, BKViewType bkViewType) {
		// Returns zero for every activity and view type.
		return 0;
	}

	@Override
	public void setPreferencesForUIColor(BKBGColors color,
			BKActivityTypes activityType, BKActivityColorTypes colorType) {
		
		switch (activityType) {
		case ACTIVITY_SURVEY:
			// The colors object is passed on unchanged; for the survey, the customizer only runs
			// its parent's logic.
			surveyCust.customizeBGColor(color, colorType);

			break;
		case ACTIVITY_RATINGS:
			ratingCust.customizeBGColor(color, colorType);
			break;
		case ACTIVITY_OPINION_POLL:
			opinionCust.customizeBGColor(color, colorType);
			break;
		default:
			break;

		}
	}

	
	/**
	 * Empty, so the color list given by the caller is left as it is.
	 */
	@Override
	public void setPreferencesForGraphColor(BKGraphType bkGraphType,
			List<Integer> listColor) {
	}

	

}
