/*
 * Styles the survey screens for the BKUIPrefComponents callbacks. Each customize method first runs
 * the parent's styling and then overrides parts of it for the survey. Image views are hidden.
 * Checkbox and radio selections get bitmaps decoded from drawables. Buttons and text views get a
 * font asset and fixed colors chosen by their type, and star ratings get one extra selected
 * bitmap. RalberexBkUICustomization calls these methods when the activity type is survey, and each
 * call decodes or loads its resources afresh instead of caching them.
 */
package com.ralberex.bk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.ralberex.R;
import com.ralberex.model.services.RalberexApplication;

import java.util.List;

public class RalberexBKSurveyCustomization extends RalberexBKCustomization {

	/**
	 * Holds only the typeface loaded most recently; every method that uses it reassigns it first,
	 * so no value carries from one call to the next.
	 */
	private Typeface mTypeface;
	/**
	 * Dereferenced by the radio-button, button and text-view methods for assets and resources, so
	 * it must be non-null before any of them runs.
	 */
	private Context mContext;

	public RalberexBKSurveyCustomization(Context context) {
		mContext = context;
	}

	@Override
	public void customizeImageView(ImageView imageView,
			BKUIPrefComponents.BKActivityImageViewType imageType) {

		super.customizeImageView(imageView, imageType);
		// Runs after the parent call so that the hidden state wins over anything the parent set;
		// every survey image type is hidden the same way.
		imageView.setVisibility(View.GONE);

	}

	@Override
	public void customizeRadioButton(BKUIPrefComponents.BKUICheckBox checkBox, boolean isCheckBox) {

		super.customizeRadioButton(checkBox, isCheckBox);

		mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/regular.ttf");
		// A true flag selects the check drawable and a false flag the radio drawable; only the
		// selected-state bitmap is replaced, so the unselected one stays as the parent left it.
		if (isCheckBox) {
			Bitmap selectedRadiobox = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.upshot_check_selected);
			checkBox.setSelectedCheckBox(selectedRadiobox);

		
		} else {
			Bitmap  selectedCheckbox1 = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.bk_radio_selected);
			checkBox.setSelectedCheckBox(selectedCheckbox1);
			
		}

	}

	@Override
	public void customizeButton(Button button,
			BKUIPrefComponents.BKActivityButtonTypes buttonType) {

		super.customizeButton(button, buttonType);

		// The bold font is loaded from assets again on every call and applied before the switch,
		// so button types that the switch does not list still get it.
		mTypeface = Typeface
				.createFromAsset(mContext.getAssets(), "fonts/bold.ttf");
		button.setTypeface(mTypeface);
		
		// Types not listed keep the parent's colors. Next and previous also get fixed lower-case
		// labels, while submit and continue keep whatever text they already had.
		switch (buttonType) {
		case BKACTIVITY_SURVEY_NEXT_BUTTON:
			button.setTextColor(Color.parseColor("#9F44E0")); 
			button.setBackgroundColor(Color.parseColor("#03AADC"));
			button.setText("next");
			break;
		case BKACTIVITY_SURVEY_PREVIOUS_BUTTON:
			button.setTextColor(Color.parseColor("#9F44E0"));
			button.setBackgroundColor(Color.parseColor("#03AADC"));
			button.setText("prev");
			break;
		case BKACTIVITY_SUBMIT_BUTTON:
			button.setTextColor(Color.parseColor("#9F44E0"));
			button.setBackgroundColor(Color.parseColor("#03AADC"));
			break;
		case BKACTIVITY_SURVEY_CONTINUE_BUTTON:
		    button.setBackgroundColor(Color.parseColor("#03AADC"));
			button.setTextColor(Color.parseColor("#9F44E0"));
			break;
		}
	
	}

	@Override
	public void customizeBGColor(BKUIPrefComponents.BKBGColors color,
			BKUIPrefComponents.BKActivityColorTypes colorType) {
		super.customizeBGColor(color, colorType);
	}

	@Override
	public void customizeRating(List<Bitmap> selectedRatingBitmapList,
			List<Bitmap> unselectedRatingBitmapList,
			BKUIPrefComponents.BKActivityRatingTypes bkActivityRatingTypes) {

		 // The parent runs first, so for star ratings the bitmap added below goes after anything
		 // the parent put in the list: if the parent added one, the list ends with two.
		 super.customizeRating(selectedRatingBitmapList,
		  unselectedRatingBitmapList, bkActivityRatingTypes);
		
	      switch (bkActivityRatingTypes) {
				case BKACTIVITY_STAR_RATING:
					// Resources come from the application instance rather than from mContext, so
					// this method does not touch the stored context.
					Bitmap starRating = BitmapFactory.decodeResource( RalberexApplication
							.getInstance().getResources(),R.drawable.bk_star_selected);
					selectedRatingBitmapList.add(starRating);
					break;
				default:
					break;
				}
	
	}
	
	

	@Override
	public void customizeTextView(BKUIPrefComponents.BKActivityTextViewTypes textViewType,
			TextView textView) {

		super.customizeTextView(textViewType, textView);
	
		// The regular font is applied before the switch, so every text-view type gets it,
		// including those that fall to the default branch.
		mTypeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/regular.ttf");
		
		textView.setTypeface(mTypeface);

		// All five listed types get a white background. Header and thank-you text share one color,
		// description and option text share another, and question text uses a third.
		switch (textViewType) {
		case BKACTIVITY_THANK_YOU_TV:
			textView.setBackgroundColor(Color.WHITE);
			 textView.setTextColor(Color.parseColor("#03AADC"));
			break;
		case BKACTIVITY_HEADER_TV:
			textView.setBackgroundColor(Color.WHITE);
			 textView.setTextColor(Color.parseColor("#03AADC"));
			break;
		case BKACTIVITY_SURVEY_DESC_TV:
			textView.setBackgroundColor(Color.WHITE);
			 textView.setTextColor(Color.parseColor("#0F1928"));
			break;
		case BKACTIVITY_QUESTION_TV:
			 textView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.parseColor("#9F44E0"));
			break;
		case BKACTIVITY_OPTION_TV:
			   textView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.parseColor("#0F1928"));
			break;
		default:
			break;
		}
	
	}
	
}
