/*
 * Styles the SDK's opinion screens: each image view passed in is hidden, buttons and text views
 * get the regular font from assets, and selected check boxes and radio buttons get drawable
 * bitmaps. Each override first calls the empty base method and then acts on the widget type it is
 * given. It needs a Context with access to the app's assets and resources, kept from the
 * constructor.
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

import com.quadavan.BKUIPrefComponents.BKActivityButtonTypes;
import com.quadavan.BKUIPrefComponents.BKActivityColorTypes;
import com.quadavan.BKUIPrefComponents.BKActivityImageViewType;
import com.quadavan.BKUIPrefComponents.BKActivityTextViewTypes;
import com.quadavan.BKUIPrefComponents.BKBGColors;
import com.quadavan.BKUIPrefComponents.BKUICheckBox;
import com.ralberex.R;

public class RalberexBKOpinionCustomization extends RalberexBKCustomization {

	private Context mContext;
	private Typeface mTypeface;

	public RalberexBKOpinionCustomization(Context context) {
		super();
		this.mContext = context;
	}

	public void customizeBGColor(BKBGColors bkUIColors,
			BKActivityColorTypes activityColorTypes) {
		super.customizeBGColor(bkUIColors, activityColorTypes);
		// All four background color types fall through without change, so the SDK's own colors
		// remain.
		switch (activityColorTypes) {
		case BKACTIVITY_BG_COLOR:
			break;
		case BKACTIVITY_CONTENT_AREA_COLOR:
			break;
		case BKACTIVITY_DIVIDER_COLOR:
			break;
		case BKACTIVITY_SURVEY_HEADER_COLOR:
			break;
		}
	}

	public void customizeImageView(ImageView imageView,
			BKActivityImageViewType type) {
		super.customizeImageView(imageView, type);
		imageView.setVisibility(View.GONE);
	}

	public void customizeRadioButton(BKUICheckBox checkBox, boolean isCheckBox) {
		super.customizeRadioButton(checkBox, isCheckBox);
		mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/regular.ttf");
		// isCheckBox selects which drawable becomes the selected image; both go through
		// setSelectedCheckBox.
		if (isCheckBox) {
			Bitmap selectedCheckBox = BitmapFactory.decodeResource(
					mContext.getResources(),
					R.drawable.upshot_check_selected);
			checkBox.setSelectedCheckBox(selectedCheckBox);
		} else {
			Bitmap selectedRadioButton = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.bk_radio_selected);
			checkBox.setSelectedCheckBox(selectedRadioButton);
		}
	}

	public void customizeButton(Button button,
			BKActivityButtonTypes activityButtonTypes) {
		super.customizeButton(button, activityButtonTypes);
		mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/regular.ttf");
		button.setTypeface(mTypeface);
		// Only the submit button is recolored; the skip button keeps its default look apart from
		// the font.
		switch (activityButtonTypes) {
		case BKACTIVITY_SKIP_BUTTON:
			break;
		case BKACTIVITY_SUBMIT_BUTTON:
			button.setBackgroundColor(Color.parseColor("#03AADC"));
			button.setTextColor(Color.WHITE);
			break;
		}
	}

	public void customizeTextView(BKActivityTextViewTypes actviityTextTypes,
			TextView activityTV) {
		super.customizeTextView(actviityTextTypes, activityTV);
		mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/regular.ttf");
		activityTV.setTypeface(mTypeface);
		// Question and thank-you text share the accent color used by the submit button, option
		// text uses a darker color, and header text keeps its colors; all but the header get white
		// backgrounds.
		switch (actviityTextTypes) {
		case BKACTIVITY_HEADER_TV:
			break;
		case BKACTIVITY_QUESTION_TV:
			activityTV.setBackgroundColor(Color.WHITE);
			activityTV.setTextColor(Color.parseColor("#03AADC"));
			break;
		case BKACTIVITY_OPTION_TV:
			activityTV.setBackgroundColor(Color.WHITE);
			activityTV.setTextColor(Color.parseColor("#0F1928"));
			break;
		case BKACTIVITY_THANK_YOU_TV:
			activityTV.setBackgroundColor(Color.WHITE);
			activityTV.setTextColor(Color.parseColor("#03AADC"));
			break;
		}
	}

}
