/*
 * Builds one tappable answer row for a survey question: a check box and option label side by side,
 * a hidden free-form text box, a separator line, and a hidden answer text box, stacked vertically
 * in that order. The constructor copies the option, question and survey into fields and then
 * builds the views, so those fields must be set before createContainer runs. Tapping the row
 * toggles the option's exclusive flag, may reveal the free-form box with the keyboard, and then
 * tells the shared OptionsResponseAdapter. The same row can later be pointed at another option
 * through bindOption, which swaps the text watchers and refills the views.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.OptionTextWatcher;
import com.quadavan.uicomponents.OptionsResponseAdapter;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.CheckBoxDrawables;
import com.quadavan.utils.ViewUtils;

public class BKSurveyOptionsResponseRow extends LinearLayout {

    private CheckBox checkBox;
    private EditText answerInput;
    private boolean multipleSelection = false;
    private TextView questionLabel;
    private SurveyOption option;
    private boolean freeFormAllowed = false;
    private boolean freeFormShown = false;
    private EditText freeFormInput;
    private SurveyQuestion question;
    private String optionText;
    private OptionSelectedCallback selectionCallback;
    private LinearLayout rowContainer;
    private ScreenSizeHelper dimens;
    private Survey settings;
    private OptionsResponseAdapter optionsAdapter;
    private OptionTextWatcher freeFormWatcher;
    private OptionTextWatcher answerWatcher;

    /**
     * The free-form flag is read before createContainer, but the view build itself reads option,
     * question, settings and dimens, so all of them are assigned first.
     */
    public BKSurveyOptionsResponseRow(Context context, OptionsResponseAdapter adapter, SurveyQuestion question, SurveyOption option, OptionSelectedCallback selectionCallback, Survey settings) {
        super(context);
        this.optionsAdapter = adapter;
        this.selectionCallback = selectionCallback;
        this.option = option;
        this.optionText = option.label;
        this.question = question;
        this.dimens = new ScreenSizeHelper(context);
        this.settings = settings;
        this.freeFormAllowed = option.isFreeForm();
        addView(createContainer());
    }

    /**
     * Repoints an already built row at another option, so it needs createContainer to have run and
     * the check box, label and both inputs to exist. The check box state comes from isExclusive,
     * not from the selected field.
     */
    public void bindOption(SurveyOption option) {

        this.option = option;
        checkBox.setChecked(this.option.isExclusive());
        optionText = this.option.label;
        questionLabel.setText(optionText);
        freeFormAllowed = this.option.isFreeForm();
        // The old watchers are detached first so edits made after rebinding are not reported
        // against the previous option as well.
        freeFormInput.removeTextChangedListener(freeFormWatcher);
        answerInput.removeTextChangedListener(answerWatcher);
        freeFormWatcher = new OptionTextWatcher(null, this.option, 1);
        answerWatcher = new OptionTextWatcher(question, this.option, 2);
        freeFormInput.addTextChangedListener(freeFormWatcher);
        answerInput.addTextChangedListener(answerWatcher);
        // The new watchers are attached before these setText calls, so the standard TextWatcher
        // callbacks fire for the text filled in here too.
        freeFormInput.setText(this.option.getHelpText());
         answerInput.setText(question.getText());
    }

    /**
     * Stores the position as a tag on the inner container, not on this view itself.
     */
    public void setIndex(int index) {
        rowContainer.setTag(index);
    }

    public LinearLayout createContainer() {
        rowContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setLayoutParams(params);
        rowContainer.addView(createClickableRow());

        return rowContainer;
    }

    /**
     * The whole row, not the check box, takes taps: the check box is made non-clickable in
     * getCheckBox, so touches fall through to this listener.
     */
    public LinearLayout createClickableRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        row.addView(getCheckBox());
        row.setLayoutParams(params);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BKUtilLogger.showDebugLog("bk_test", " checkbox isChecked after click ==" + !option.isExclusive());
                // Flips the exclusive flag in place on the shared option object, so the adapter
                // sees the new value when it is called below.
                option.setExclusive(!option.isExclusive());

                // Only the change to checked reveals the free-form box; unchecking does not hide
                // it here, which is left to setFreeFormVisible.
                if (option.isExclusive()) {
                    BKUtilLogger.showDebugLog("bk_test", " checkbox visibility ==" + option.isFreeForm());
                    if (option.isFreeForm()) {
                        freeFormInput.setVisibility(VISIBLE);
                        freeFormInput.requestFocus();
                       // The soft keyboard is asked for only after requestFocus, and a null
                       // manager is simply skipped.
                       InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(freeFormInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }

                optionsAdapter.onOptionSelected(option);
            }
        });
        return row;
    }

    /**
     * Marks the option selected or not regardless of freeFormAllowed; only the box's visibility
     * depends on it. For example, with visible true and a non-free-form option, the box stays
     * hidden but option.selected still becomes true.
     */
    public void setFreeFormVisible(boolean visible) {
        if (visible) {
            if (freeFormAllowed) {
                freeFormInput.setVisibility(VISIBLE);
            }
            option.selected = true;
            freeFormShown = true;
        } else {
            freeFormInput.setVisibility(GONE);
            option.selected = false;
            freeFormShown = false;
        }
    }

    public void setAnswerVisibility(int visibility) {
        answerInput.setVisibility(visibility);
    }

    /**
     * Picks the check box button drawable from the question type: both multiple-selection types
     * get the two-argument drawable, and every other type gets the three-argument one with true.
     * It also records the choice in multipleSelection as a side effect.
     */
    private StateListDrawable getImageResourceID() {

        if (question.getType() == SurveyTypes.QuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM
                || question.getType() == SurveyTypes.QuestionType.Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM) {
            multipleSelection = true;
            return CheckBoxDrawables.createCheckBoxDrawable(getContext(), multipleSelection);
        }
        multipleSelection = false;
        return CheckBoxDrawables.createCheckBoxDrawable(getContext(), multipleSelection, true);
    }

    /**
     * Builds the row body and assigns checkBox, questionLabel, freeFormInput and answerInput,
     * which the click handler and bindOption rely on later.
     */
    public View getCheckBox() {
        LinearLayout rowView = new LinearLayout(getContext());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        rowView.setOrientation(LinearLayout.VERTICAL);
        rowView.setLayoutParams(rowParams);

        float logical_density = getResources().getDisplayMetrics().density;

        RelativeLayout questionRow = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams viewGroupLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Submitted surveys get wider fixed pixel margins (40 by 25) than open ones (30 by 20).
        if(!settings.isSubmitted())
        viewGroupLayoutParams.setMargins(30,20,30,20);
        else
            viewGroupLayoutParams.setMargins(40,25,40,25);

        questionRow.setLayoutParams(viewGroupLayoutParams);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The start/end rules need API 17; older devices fall back to the fixed right and left
        // rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(10, 0, 10, 0);

        checkBox = new CheckBox(getContext());
        checkBox.setClickable(false);

        checkBox.setLayoutParams(layoutParams);
        checkBox.setGravity(Gravity.CENTER);
        checkBox.setChecked(option.isExclusive());
        // Left padding adds a density-scaled term to the base spacing; with getColumnCount() at 2
        // on a 3.0 density screen, 2 * 3.0 + 0.8 = 6.8, cast to 6, so the left padding is spacing
        // + 6.
        checkBox.setPadding(dimens.getSpacing() + (int) (dimens.getColumnCount() * logical_density + 0.8f), dimens.getSpacing(), dimens.getSpacing(), dimens.getSpacing());
        checkBox.setTextColor(Color.BLACK);
        checkBox.setButtonDrawable(getImageResourceID());


        questionLabel = new TextViewOpenSansRegular(getContext());
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            labelParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        labelParams.setMargins(10, 0, 10, 0);
        questionLabel.setLayoutParams(labelParams);
        questionLabel.setText(optionText);
       questionLabel.setPadding(dimens.getSpacing() + (int) (dimens.getColumnCount() * logical_density + 0.8f), dimens.getSpacing(), dimens.getSpacing(), dimens.getSpacing());

        questionLabel.setTextSize(new ScreenSizeHelper(getContext()).getBodyTextSize());
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        questionLabel.setTypeface(typeface);

        // Long labels are cut at three lines with an ellipsis at the end.
        questionLabel.setMaxLines(3);
        questionLabel.setEllipsize(TextUtils.TruncateAt.END);
        questionLabel.setGravity(Gravity.CENTER_VERTICAL);
        questionLabel.setTextColor(Color.parseColor("#797979"));

        questionRow.addView(checkBox);
        questionRow.addView(questionLabel);
        // Starts hidden and single-line, with the option placeholder as hint and a margin of 5
        // above and below.
        freeFormInput = createEditText(GONE, true, option.getPlaceholder(), LinearLayout.LayoutParams.WRAP_CONTENT, 5);

        freeFormWatcher = new OptionTextWatcher(null, option, 1);
        freeFormInput.addTextChangedListener(freeFormWatcher);

        // The answer box height is taken from the max image width, giving it a fixed height rather
        // than wrapping its content.
        int editHeight = new ScreenSizeHelper(getContext()).getMaxImageWidth();

        answerInput = createEditText(GONE, false, question.getImageUrl(), editHeight,new ScreenSizeHelper(getContext()).getSmallMargin());
        answerInput.setPadding(10,0,10,0);
        answerWatcher = new OptionTextWatcher(question, option, 2);
        answerInput.addTextChangedListener(answerWatcher);

        rowView.addView(questionRow);
        rowView.addView(freeFormInput);
        // separator
        {
            View separatorLine = new View(getContext());
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Open surveys use the divider height as margin on all sides; submitted ones use a
            // fixed 20 pixels.
            if(!settings.isSubmitted())
            lineParams.setMargins(dimens.getDividerHeight(), dimens.getDividerHeight(), dimens.getDividerHeight(), dimens.getDividerHeight());
            else
                lineParams.setMargins(20, 20, 20, 20);
            separatorLine.setLayoutParams(lineParams);
            separatorLine.setBackgroundColor(Color.LTGRAY);
            // Custom separator styling is applied only when the core instance has UI preferences;
            // otherwise the light gray default stays and an error is logged.
            if (QuadaVanCore.getInstance().uiPrefComponents != null) {
                QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForOptionsSeparatorView(separatorLine, BKActivityTypes.ACTIVITY_SURVEY);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey options separator - bg color.");
            }
            rowView.addView(separatorLine);
        }
        rowView.addView(answerInput);
        return rowView;
    }


    /**
     * Builds one input box: full width, the given height, 10 pixels at the sides and the given
     * margin above and below, with input capped at 140 characters through ViewUtils.
     */
    private EditText createEditText(int visibilty, boolean signleLine, String hint, int height,int margin) {
        LinearLayout.LayoutParams linearLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        linearLayParams.setMargins(10, margin, 10, margin);
        EditText inputBox = new EditTextOpenSansRegular(getContext());
        ViewUtils.setMaxLength(inputBox, 140);
        inputBox.setVisibility(visibilty);
        inputBox.setGravity(Gravity.START|Gravity.TOP);
        inputBox.setTextSize(new ScreenSizeHelper(getContext()).getTitleTextSize());
        inputBox.setHint(hint);
        // Every box made here gets this same resource ID.
        inputBox.setId(R.id.SURVEY_EDIT_VIEW);
        inputBox.setSingleLine(signleLine);
        inputBox.setBackgroundResource(R.drawable.rounded_corners_edittext);
        inputBox.setCursorVisible(true);
        inputBox.setLayoutParams(linearLayParams);
        inputBox.setHintTextColor(Color.parseColor("#B1B1B1"));
        inputBox.setTextColor(Color.parseColor("#717171"));
       return inputBox;
    }
}
