/*
 * Keeps a survey model in step with an edit field by writing the trimmed text back after every
 * edit. The constructor's inputType picks where the text goes: 1 sends it to the option's help
 * text and 2 to the question's text. For a text-type question, each edit also sets the question's
 * mandatory flag from whether any text is left.
 */
package com.quadavan.uicomponents;

import android.text.Editable;
import android.text.TextWatcher;

import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;

public class OptionTextWatcher implements TextWatcher {
    private SurveyOption option;
    private SurveyQuestion question;
    private int inputType;

    public OptionTextWatcher(SurveyQuestion question, SurveyOption opt, int inputType) {
        option = opt;
        this.question = question;
        this.inputType = inputType;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Trimming makes whitespace-only input count as empty, so it clears the mandatory flag and
        // stores an empty string.
        String text = editable.toString().trim();
        if (question != null) {
            if (question.getType() == SurveyTypes.QuestionType.Q_TEXT) {
                if (text.length() > 0) {
                    question.setMandatory(true);
                } else {
                    question.setMandatory(false);
                }
            }
        }

        // 1: text belongs to the option, 2: text belongs to the question
        switch (inputType) {
            // The option must be non-null in this mode, because it is used without a check; only
            // the question is null-checked.
            case 1:
                option.setHelpText(text);
                break;
            case 2:
                if (question != null) {
                    question.setText(text);
                }
                break;
            default:
                break;
        }

    }
}
