/*
 * Lays out a slider question by pairing the question text with a BKSurveySliderResponseRow built
 * for the question's first option. Portrait stacks the two vertically. Landscape places them side
 * by side, each weighted 1 in a weight sum of 2. The survey settings only add padding around the
 * slider row after submission, sized from the line-spacing dimension.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveySliderRatingView extends LinearLayout {

    private SurveyQuestion question;
    private OptionSelectedCallback callback;
    private Survey settings;
    private ScreenSizeHelper dimens;
    public BKSurveySliderRatingView(Context context, SurveyQuestion question, OptionSelectedCallback callback, Survey settings) {
        super(context);
        this.settings = settings;
        this.question = question;
        this.callback = callback;
        // It must exist before buildLayout, because createQuestionView reads it for padding.
        dimens = new ScreenSizeHelper(context);
        addView(buildLayout());
    }

    public LinearLayout buildLayout() {
        LinearLayout container = new LinearLayout(getContext());
        LayoutParams containerParams;
        containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            container.setOrientation(LinearLayout.VERTICAL);
        } else {
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setWeightSum(2);
        }
        // The container is centered vertically in both orientations, not only in landscape.
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(createQuestionView());
        container.addView(createSlider());
        container.setLayoutParams(containerParams);
        return container;
    }

    public TextView createQuestionView() {
        TextView questionTV = new TextViewOpenSansRegular(getContext());
        LayoutParams questionParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // In landscape the layout gravity centers the text view vertically in its half. In
        // portrait the text itself is centered inside a full-width view.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            questionParms.weight = 1;
            questionParms.gravity = Gravity.CENTER_VERTICAL;
        } else {
            questionTV.setGravity(Gravity.CENTER);
        }
        questionTV.setTextSize(new ScreenSizeHelper(getContext()).getBodyTextSize());
        questionParms.setMargins(30, 15, 30, 15);
        questionTV.setTypeface(Typeface.DEFAULT);
        questionTV.setLayoutParams(questionParms);
        questionTV.setMaxLines(3);
        questionTV.setMovementMethod(new ScrollingMovementMethod());
        questionTV.setId(R.id.SURVEY_QUESTION_ID);
        questionTV.setTextColor(Color.parseColor("#717171"));

        // The padding on every side equals the button height from dimens.
        questionTV.setPadding(this.dimens.getButtonHeight(), this.dimens.getButtonHeight(),
                this.dimens.getButtonHeight(), this.dimens.getButtonHeight());
        // Without UI preferences, the defaults set above are kept and an error is logged.
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(questionTV,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't customize UI preference null");
        }
        questionTV.setText(question.getText());
        return questionTV;
    }

    public View createSlider() {
        // The question must have at least one option, since get(0) throws on an empty list; any
        // other options are ignored.
        SurveyOption option = question.getOptions().get(0);

        BKSurveySliderResponseRow row = new BKSurveySliderResponseRow(getContext(), question, option, callback);
        // The row's height wraps its content. In landscape, weight 1 shares the width with the
        // question text.
        LayoutParams rowParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rowParms.weight = 1;
        }
        row.setLayoutParams(rowParms);
        // Padding is added only once the survey is submitted.
        if (settings.isSubmitted()) {
            int padding = dimens.getLineSpacing();
            row.setPadding(padding, padding, padding, padding);
        }
        return row;
    }
}
