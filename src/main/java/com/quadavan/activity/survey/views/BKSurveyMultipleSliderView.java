/*
 * Shows a survey question as its help text next to a single-column GridView of options supplied by
 * SurveyOptionAdapter. Portrait stacks the text above the grid. Landscape sets a weight sum of 2
 * and gives each child weight 1, so each takes half the width. Option selection is handled by the
 * adapter, which gets the question and callback. The survey is consulted only to pad the grid once
 * it has been submitted.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents.BKActivityTextViewTypes;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveyMultipleSliderView extends LinearLayout {
	
	private SurveyQuestion question;
	private OptionSelectedCallback 			callback;
	private Survey surveyData;
	/**
	 * Screen-relative sizes used for padding.
	 */
	private ScreenSizeHelper dimensions;
	
	
	public BKSurveyMultipleSliderView(Context context,SurveyQuestion question,OptionSelectedCallback callback, Survey surveyData) {
		super(context);
		this.question = question;
		this.callback = callback;
		this.surveyData = surveyData;
		dimensions = new ScreenSizeHelper(context);
		this.addView(buildLayout());
	}
	
	/**
	 * The row fills its parent. The question view is added before the grid, so it comes first (top
	 * or left).
	 */
	public LinearLayout buildLayout(){		
		LinearLayout layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			layout.setOrientation(LinearLayout.VERTICAL);
		else {
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setWeightSum(2.0f);
		}
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(buildQuestionView());
		layout.addView(buildOptionsGrid());
		layout.setLayoutParams(layoutParams);
		return layout;
	}


	public TextView buildQuestionView() {
		TextView questionTextView = new TextViewOpenSansRegular(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.weight = 1f;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			questionTextView.setGravity(Gravity.CENTER_VERTICAL);

		} else {
			questionTextView.setGravity(Gravity.CENTER);
		}

		// Text is capped at three lines. The scrolling movement method lets longer help text
		// scroll inside those lines rather than being cut off.
		questionTextView.setTextSize(new ScreenSizeHelper(getContext()).getBodyTextSize());
		questionTextView.setTypeface(Typeface.DEFAULT);
		questionTextView.setMaxLines(3);
		layoutParams.setMargins(30, 15, 30, 15);
		questionTextView.setMovementMethod(new ScrollingMovementMethod());
		questionTextView.setLayoutParams(layoutParams);
		questionTextView.setTextColor(Color.parseColor("#717171"));
		questionTextView.setPadding(dimensions.getButtonHeight(), dimensions.getButtonHeight(), dimensions.getButtonHeight(), dimensions.getButtonHeight());
		// UI preferences run after the defaults, so they can override size, typeface and colour;
		// the help text is set afterward.
		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(questionTextView, BKActivityTypes.ACTIVITY_SURVEY, BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
		} else
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
		questionTextView.setText(question.getHelpText());
		return questionTextView;
	}

	public GridView buildOptionsGrid() {
		GridView gridView = new GridView(getContext());
		// A single column makes the grid act as a vertical list of options.
		gridView.setNumColumns(1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			params.weight = 1f;

		gridView.setLayoutParams(params);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setScrollbarFadingEnabled(false);
		// Scroll bars and over-scroll effects are turned off for the option list.
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setAdapter(new SurveyOptionAdapter(question, callback));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// Extra padding, sized by the helper's line spacing, is applied only once the survey is
		// submitted.
		if (surveyData.isSubmitted()) {
			int padSize = dimensions.getLineSpacing();
			gridView.setPadding(padSize, padSize, padSize, padSize);
		}
		return gridView;
	}

}
