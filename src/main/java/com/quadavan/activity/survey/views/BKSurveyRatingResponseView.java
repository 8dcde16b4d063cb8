/*
 * Lays out a multi-option rating question as the question text next to a one-column GridView,
 * whose RatingAdapter is given the question and the callback. In portrait the two stack
 * vertically. In landscape they sit side by side, each with weight 1 in a weight sum of 2, so each
 * takes half the width. The survey settings only decide whether the grid gets extra padding once
 * the survey is submitted.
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

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.RatingAdapter;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveyRatingResponseView extends LinearLayout {
    private SurveyQuestion question;
    private OptionSelectedCallback callback;
    private Survey settings;
    private ScreenSizeHelper dimens;

    public BKSurveyRatingResponseView(Context context, SurveyQuestion question, OptionSelectedCallback callback,
                                      Survey settings) {
        super(context);
        this.settings = settings;
        this.question = question;
        this.callback = callback;
        // It must exist before buildLayout, because createQuestionView reads it for padding.
        dimens = new ScreenSizeHelper(context);
        addView(buildLayout());
    }

    public LinearLayout buildLayout() {
        BKUtilLogger.showInfoLog("bk_test", "addViews-BKSurveyRatingResponseView ");
        LinearLayout container = new LinearLayout(getContext());
        LayoutParams containerParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Orientation is read once, at build time, so a later rotation does not rearrange this
        // layout unless it is rebuilt.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            container.setOrientation(LinearLayout.VERTICAL);
        } else {
            container.setWeightSum(2);
            container.setOrientation(LinearLayout.HORIZONTAL);
        }

        container.setGravity(Gravity.CENTER);

        container.addView(createQuestionView());
        container.addView(createGrid());

        container.setLayoutParams(containerParms);
        return container;
    }

    public TextView createQuestionView() {
        TextView questionTV = new TextViewOpenSansRegular(getContext());
        LayoutParams questionParms;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Zero width with weight 1 lets the container's weight sum of 2 give the text half the
            // row.
            questionParms = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            questionParms.weight = 1;
            questionTV.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            questionParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            questionTV.setGravity(Gravity.CENTER);
        }
        questionParms.setMargins(30, 15, 30, 15);

        questionTV.setTextSize(new ScreenSizeHelper(getContext()).getBodyTextSize());
        questionTV.setTypeface(Typeface.DEFAULT);
        questionTV.setMaxLines(3);
        // Text longer than three lines scrolls inside the view through the scrolling movement
        // method.
        questionTV.setMovementMethod(new ScrollingMovementMethod());

        questionTV.setLayoutParams(questionParms);
        questionTV.setTextColor(Color.parseColor("#717171"));

        // The padding on every side equals the button height from dimens.
        questionTV.setPadding(this.dimens.getButtonHeight(), this.dimens.getButtonHeight(),
                this.dimens.getButtonHeight(), this.dimens.getButtonHeight());
        // Without UI preferences, the defaults set above are kept.
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(questionTV,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        }
        questionTV.setText(question.getText());
        return questionTV;
    }

    public GridView createGrid() {
        GridView grid = new GridView(getContext());
        // With a single column, the grid works as a vertical list of option rows.
        grid.setNumColumns(1);
        LayoutParams  containerParms;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            containerParms = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            containerParms.weight = 1;

        } else {
            containerParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        grid.setLayoutParams(containerParms);
        grid.setScrollbarFadingEnabled(false);
        grid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        grid.setVerticalScrollBarEnabled(false);

        grid.setAdapter(new RatingAdapter(question, callback));
        // The listener has an empty body, so taps on grid items have no effect at this level.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            }
        });
        // The padding from the line-spacing dimension applies only to a survey that is already
        // submitted.
        if (settings.isSubmitted()) {
            int padding = dimens.getLineSpacing();
            grid.setPadding(padding, padding, padding, padding);
        }
        return grid;
    }

}
