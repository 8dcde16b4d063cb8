/*
 * Builds the feedback page of a rating as a vertical column: an optional label over a multi-line
 * text box. The box starts with the feedback already stored in the RatingData and writes every
 * edit back into it, trimmed, so the data always holds the current text. Text size, spacing and
 * padding come from ScreenSizeHelper, and the label's look may be overridden by the app's UI
 * preferences.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;

/**
 * Feedback page of a rating: a label and a text box whose text goes into the rating's feedback.
 */
public class BKRatingFeedbackView extends LinearLayout {

	/**
	 * Shared with the caller; the text watcher writes feedback into this same object.
	 */
	private RatingData ratingData;

	public BKRatingFeedbackView(Context context, RatingData data) {
		super(context);
		ratingData = data;
		ScreenSizeHelper dimens = new ScreenSizeHelper(context);
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int padding = dimens.getLineSpacing();
		setPadding(padding, padding, padding, padding);
		// The label is added only when display is enabled; the input always is.
		if (ratingData.isDisplayEnabled()) {
			addView(createLabel(dimens));
		}
		addView(createInput(dimens));
	}

	private TextView createLabel(ScreenSizeHelper dimens) {
		TextView label = new TextViewOpenSansRegular(getContext());
		label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		label.setGravity(Gravity.CENTER);
		label.setTextSize(dimens.getBodyTextSize());
		label.setTextColor(Color.parseColor("#717171"));
		label.setPadding(0, 0, 0, dimens.getSmallMargin());
		// Preferences are applied after the default size and colour so they win, and before
		// setText so the label text stays the feedback label.
		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(label, BKActivityTypes.ACTIVITY_RATINGS,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
		}
		label.setText(ratingData.getFeedbackLabel());
		return label;
	}

	private EditText createInput(ScreenSizeHelper dimens) {
		EditText input = new EditTextOpenSansRegular(getContext());
		input.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		input.setGravity(Gravity.START | Gravity.TOP);
		input.setMinLines(3);
		input.setMaxLines(5);
		// Raw pixels, not scaled by screen density.
		input.setPadding(10, 10, 10, 10);
		input.setTextSize(dimens.getTitleTextSize());
		input.setBackgroundResource(R.drawable.rounded_corners_edittext);
		// The hint repeats the label text, so the prompt stays visible even when the label is left
		// out.
		input.setHint(ratingData.getFeedbackLabel());
		input.setHintTextColor(Color.parseColor("#B1B1B1"));
		input.setTextColor(Color.parseColor("#717171"));
		// Preloading the stored feedback keeps the user's text when this page is built again.
		input.setText(ratingData.getRatingFeedback());
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit and stores the trimmed text, so "  good " is stored as "good"
				// while the box still shows the spaces.
				ratingData.setRatingFeedback(s.toString().trim());
			}
		});
		return input;
	}
}
