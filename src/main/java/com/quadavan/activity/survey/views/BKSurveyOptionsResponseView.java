/*
 * Shows one survey question with its answer options: a question text view and a one-column options
 * grid, stacked in portrait and placed side by side in landscape. The question, selection callback
 * and survey are stored before createLayout runs, because the question view and the grid both read
 * them. The grid's rows come from an OptionsResponseAdapter built from the same question, callback
 * and survey.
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
import com.quadavan.uicomponents.OptionsResponseAdapter;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveyOptionsResponseView extends LinearLayout {

    private SurveyQuestion question;
    private OptionSelectedCallback selectionCallback;
    private ScreenSizeHelper dimens;
    private Survey settings;

    public BKSurveyOptionsResponseView(Context context, SurveyQuestion question, OptionSelectedCallback selectionCallback, Survey settings) {
        super(context);

        this.question = question;
        this.selectionCallback = selectionCallback;
        this.dimens = new ScreenSizeHelper(context);
        this.settings = settings;
        addView(createLayout());
    }

    public LinearLayout createLayout() {
        LinearLayout viewGroup = new LinearLayout(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Orientation is read once, at build time. In landscape the weight sum of 2 pairs with the
        // weight of 1 that each child gets, so the question and the grid take half the width each.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewGroup.setOrientation(LinearLayout.VERTICAL);

        } else {
            viewGroup.setOrientation(LinearLayout.HORIZONTAL);
            viewGroup.setWeightSum(2);
        }
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        viewGroup.addView(createQuestionView());
        viewGroup.addView(createOptionsGrid());

        viewGroup.setLayoutParams(layoutParams);

        return viewGroup;
    }

    /**
     * In landscape the text is centered vertically through its layout params; in portrait it is
     * centered inside the view instead.
     */
    public TextView createQuestionView() {
        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView questionView = new TextViewOpenSansRegular(getContext());
        questionParams.setMargins(15, 15, 15, 15);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            questionParams.weight = 1.0f;
            questionParams.gravity = Gravity.CENTER_VERTICAL;
        } else {
            questionView.setGravity(Gravity.CENTER);
        }

        questionView.setTextSize(new ScreenSizeHelper(getContext()).getBodyTextSize());
        questionView.setTextColor(Color.parseColor("#717171"));
        questionView.setTypeface(Typeface.DEFAULT);
        // Questions longer than three lines scroll inside the view rather than being cut off,
        // because of the scrolling movement method.
        questionView.setMaxLines(3);
        questionView.setMovementMethod(new ScrollingMovementMethod());
        questionView.setLayoutParams(questionParams);
        questionView.setPadding(dimens.getButtonHeight(), dimens.getButtonHeight(), dimens.getButtonHeight(), dimens.getButtonHeight());
        // UI preference styling is applied after the default color and typeface, so when
        // preferences exist they override them; without them only an error is logged.
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(questionView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        // The displayed text is the question's help text.
        questionView.setText(question.getHelpText());

        return questionView;
    }

    public View createOptionsGrid() {
        GridView optionsGrid = new GridView(getContext());
        // A single column makes the grid behave as a vertical list of option rows.
        optionsGrid.setNumColumns(1);

        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            gridParams.weight = 1.0f;
        optionsGrid.setLayoutParams(gridParams);
        optionsGrid.setScrollbarFadingEnabled(false);
        optionsGrid.setOverScrollMode(OVER_SCROLL_NEVER);
        optionsGrid.setVerticalScrollBarEnabled(false);
        optionsGrid.setAdapter(new OptionsResponseAdapter(question, selectionCallback, settings));
        optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

      // Submitted surveys add line-spacing padding on every side of the grid; open ones add none.
      if(settings.isSubmitted()) {
          int lineSpacing = dimens.getLineSpacing();
          optionsGrid.setPadding(lineSpacing, lineSpacing, lineSpacing, lineSpacing);
      }
        return optionsGrid;
    }
}
