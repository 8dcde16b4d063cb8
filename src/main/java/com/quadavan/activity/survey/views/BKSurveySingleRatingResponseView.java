/*
 * Lays out a question that takes a single rating by pairing the question text with a
 * BKSurveyRatingResponseRow built for the question's first option. Portrait stacks the two
 * vertically. Landscape places them side by side, each weighted 1 in a weight sum of 2. The
 * RelativeLayout host centers the block, except for a submitted survey in portrait. The callback
 * is passed through to the row, which uses it for rating changes.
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
import android.widget.RelativeLayout;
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
import com.quadavan.utils.ScreenUtils;

public class BKSurveySingleRatingResponseView extends RelativeLayout {

    private SurveyQuestion question;
    private OptionSelectedCallback callback;
    private Survey settings;
    private ScreenSizeHelper dimens;

    public BKSurveySingleRatingResponseView(Context context, SurveyQuestion question, OptionSelectedCallback callback,
                                            Survey settings) {
        super(context);
        this.settings = settings;
        this.question = question;
        this.callback = callback;
        dimens = new ScreenSizeHelper(context);
        // Centering applies when the survey is not submitted or the screen is landscape; a
        // submitted survey in portrait keeps the default gravity. Orientation comes from
        // ScreenUtils here, but from the configuration in the other methods.
        if (!settings.isSubmitted() || ScreenUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            setGravity(Gravity.CENTER);
        }
        addView(buildLayout());
    }

    public LinearLayout buildLayout() {
        LinearLayout container = new LinearLayout(getContext());
        // The height wraps its content, so the block is only as tall as the question and row it
        // holds.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            container.setOrientation(LinearLayout.VERTICAL);
        } else {
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setWeightSum(2);
            // In landscape the block is also centered vertically through its layout gravity.
            containerParams.gravity = Gravity.CENTER_VERTICAL;
        }
        container.addView(createQuestionView());
        container.addView(createRatingRow());
        container.setLayoutParams(containerParams);
        return container;
    }

    public TextView createQuestionView() {
        TextView questionTV = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams questionParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            questionParms.weight = 1;
            questionTV.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            questionTV.setGravity(Gravity.CENTER);
        }

        // The right margin is 15, narrower than the 30 on the left.
        questionParms.setMargins(30, 15, 15, 15);
        questionTV.setTextSize(new ScreenSizeHelper(getContext()).getBodyTextSize());
        questionTV.setTypeface(Typeface.DEFAULT);
        questionTV.setLayoutParams(questionParms);
        questionTV.setMaxLines(3);
        questionTV.setMovementMethod(new ScrollingMovementMethod());

        questionTV.setTextColor(Color.parseColor("#717171"));

        questionTV.setId(R.id.SURVEY_QUESTION_ID);
        questionTV.setPadding(this.dimens.getButtonHeight(), this.dimens.getButtonHeight(),
                this.dimens.getButtonHeight(), this.dimens.getButtonHeight());
        // Without UI preferences, the defaults set above are kept and an error is logged.
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(questionTV,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        questionTV.setText(question.getText());
        return questionTV;
    }

    public View createRatingRow() {
        // The question must have at least one option, since get(0) throws on an empty list; any
        // later options are not shown.
        SurveyOption option = question.getOptions().get(0);

        BKSurveyRatingResponseRow row = new BKSurveyRatingResponseRow(getContext(), question, option, callback);
        LinearLayout.LayoutParams rowParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rowParms.weight = 1;
            rowParms.gravity = Gravity.CENTER_VERTICAL;
        } else {
            // In portrait, fixed 60-pixel top and bottom margins set the row apart from the
            // question. In landscape the row instead takes half the width and is centered
            // vertically.
            rowParms.setMargins(0, 60, 0, 60);
        }
        row.setLayoutParams(rowParms);
        return row;
    }
}
