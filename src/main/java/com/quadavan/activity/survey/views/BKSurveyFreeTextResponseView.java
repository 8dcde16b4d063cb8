/*
 * Shows a free-text survey question as the question's help text above or beside a single input
 * field. The field writes into the SurveyQuestion it was given and reports every edit to the
 * callback. In portrait the text and field stack vertically. In landscape they sit side by side,
 * each with weight 1 out of a weight sum of 2, so each takes half the width. The input is capped
 * at 140 characters and starts with any text already stored on the question.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents.BKActivityTextViewTypes;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.OptionTextWatcher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ScreenUtils;
import com.quadavan.utils.ViewUtils;

public class BKSurveyFreeTextResponseView extends RelativeLayout {

    /**
     * Wrapper holding the question-and-field row; it is set when the constructor builds the view.
     */
    private RelativeLayout                  container;
    private OptionSelectedCallback          callback;
    /**
     * Question being answered; the text watchers update it in place.
     */
    private SurveyQuestion option;
    private ScreenSizeHelper                dimensions;

    public BKSurveyFreeTextResponseView(Context context, SurveyQuestion option, OptionSelectedCallback callback) {
        super(context);
        this.callback = callback;
        this.option = option;
        dimensions = new ScreenSizeHelper(context);
        // Centres the contents only in landscape.
        if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            setGravity(Gravity.CENTER);
        }
        this.addView(buildContainer());
    }

    private RelativeLayout buildContainer() {
        container = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        container.addView(getFreeFormTextView());


        return container;

    }


    private LinearLayout getFreeFormTextView() {
        LinearLayout linearlayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            linearlayout.setOrientation(LinearLayout.VERTICAL);
        else {
            linearlayout.setOrientation(LinearLayout.HORIZONTAL);
            // Splits the width evenly between the question text and the field, whose landscape
            // params each set weight 1. In portrait the children carry no weight and simply stack.
            linearlayout.setWeightSum(2.0f);
        }
        linearlayout.addView(buildQuestionView());
        linearlayout.addView(buildAnswerField());
        linearlayout.setLayoutParams(params);
        linearlayout.setVerticalGravity(Gravity.CENTER);
        return linearlayout;

    }


    private View buildQuestionView() {
        TextView questionTextView = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.weight = 1f;
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        questionTextView.setTextSize(new ScreenSizeHelper(getContext()).getBodyTextSize());
        // Fixed pixel margins are added on top of the padding below, which uses the button height
        // on all four sides.
        params.setMargins(30, 15, 30, 15);
        questionTextView.setTypeface(Typeface.DEFAULT);
        questionTextView.setTextColor(Color.BLACK);
        questionTextView.setMaxLines(3);
        questionTextView.setEllipsize(TextUtils.TruncateAt.END);
        questionTextView.setLayoutParams(params);
        questionTextView.setTextColor(Color.parseColor("#717171"));
        questionTextView.setGravity(Gravity.CENTER);
        questionTextView.setPadding(dimensions.getButtonHeight(), dimensions.getButtonHeight(), dimensions.getButtonHeight(), dimensions.getButtonHeight());
        // Preferences are applied after the defaults, so they override the size, typeface and
        // colour set above; the text itself is set last.
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(questionTextView, BKActivityTypes.ACTIVITY_SURVEY, BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        } else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        questionTextView.setText(option.getHelpText());
        return questionTextView;
    }

    private View buildAnswerField() {
        EditText freeFormAnswerField = new EditTextOpenSansRegular(getContext());
        LinearLayout.LayoutParams freeFormAnswerFieldparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The small image size serves as the field's side margins; landscape uses a fixed 100 px
        // above and below instead.
        int margin = new ScreenSizeHelper(getContext()).getSmallImageSize();

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            freeFormAnswerFieldparams.weight = 1f;
            freeFormAnswerFieldparams.gravity = Gravity.CENTER_VERTICAL;
            freeFormAnswerField.setGravity(Gravity.CENTER_VERTICAL);
            freeFormAnswerFieldparams.setMargins(margin, 100, margin, 100);
        } else {
            freeFormAnswerField.setGravity(Gravity.TOP | Gravity.START);
            freeFormAnswerFieldparams.setMargins(margin, margin, margin, margin);
        }

        // Limits the answer to 140 characters.
        ViewUtils.setMaxLength(freeFormAnswerField, 140);

        freeFormAnswerField.setBackgroundResource(R.drawable.rounded_corners_edittext);

        // Prefills the field only when the question already has non-empty text.
        if (option.getText().length() > 0) {
            freeFormAnswerField.setText(option.getText());
        }
        freeFormAnswerField.setMaxLines(3);

        freeFormAnswerField.setPadding(10, 10, 10, 10);
        freeFormAnswerField.setCursorVisible(true);
        // This watcher is added before the anonymous one below, which also reacts to changes.
        freeFormAnswerField.addTextChangedListener(new OptionTextWatcher(option, null, 2));


        freeFormAnswerField.setLayoutParams(freeFormAnswerFieldparams);
        freeFormAnswerField.setHintTextColor(Color.parseColor("#B1B1B1"));
        freeFormAnswerField.setTextColor(Color.parseColor("#717171"));


        freeFormAnswerField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any entered text counts as an answer
                if (s.length() != 0) {
                    // Emptying the field clears the flag again. The callback then fires on every
                    // change, including deletions, so the listener can re-check whether the
                    // question is answered.
                    option.setMandatory(true);
                } else {
                    option.setMandatory(false);
                }
                callback.onResponseReceived();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return freeFormAnswerField;
    }
}
