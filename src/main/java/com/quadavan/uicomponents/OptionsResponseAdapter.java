/*
 * Supplies one row view per option of a survey question to a list and keeps the question's
 * answered state current as selections come in. Each BKSurveyOptionsResponseRow is given the
 * adapter itself so it can call back into onOptionSelected when an option's exclusive flag
 * changes. That method clears the other options for single-choice questions or keeps a tally for
 * multi-choice ones, then sets the question's mandatory flag, redraws the list and notifies the
 * callback. The row count is taken once, in the constructor.
 */
package com.quadavan.uicomponents;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.survey.QuestionTypeChecks;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.survey.views.BKSurveyOptionsResponseRow;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;

public class OptionsResponseAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Captured once here, while getView reads the options list live, so options added after
     * construction are not shown until a new adapter is built.
     */
    private int count = 0;
    private int selectedIndex = -1;
    private SurveyQuestion question;
    private ArrayList<SurveyOption> options;
    private boolean showOnlyLastDivider = false;
    private boolean singleAnswer = false;
    /**
     * Running tally of checked options for multi-choice questions. It starts at zero, so it
     * assumes no option is already checked when the adapter is built.
     */
    private int selectedCount = 0;
    private OptionSelectedCallback callback;
    private Survey config;
    private int lastIndex = 0;

    public OptionsResponseAdapter(SurveyQuestion data, OptionSelectedCallback callback, Survey config) {
        question = data;
        options = question.getOptions();
        count = question.getOptions().size();
        this.callback = callback;
        this.config = config;
        showOnlyLastDivider = QuestionTypeChecks.hasFreeForm(question.getType());
        singleAnswer = QuestionTypeChecks.isSingleChoice(question.getType());
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyOption option = question.getOptions().get(position);
        OptionRowHolder holder;
        if (convertView == null) {
            holder = new OptionRowHolder();
            // A new row is given this adapter so it can report selections back through
            // onOptionSelected. After that, the same view may be rebound to whatever option sits
            // at its current position.
            convertView = new BKSurveyOptionsResponseRow(parent.getContext(), this, question, option, callback, config);
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (OptionRowHolder) convertView.getTag();
        }
        ((BKSurveyOptionsResponseRow) convertView).bindOption(option);
        ((BKSurveyOptionsResponseRow) convertView).setIndex(position);
        ((BKSurveyOptionsResponseRow) convertView).setFreeFormVisible(option.isExclusive());


        // For free-form questions only the last row shows its answer area: with 4 options,
        // position 3 is VISIBLE and positions 0 to 2 are GONE. For other types the row keeps
        // whatever visibility it already has.
        if (showOnlyLastDivider) {
            if (position == getCount() - 1) {
                ((BKSurveyOptionsResponseRow) convertView).setAnswerVisibility(View.VISIBLE);
            } else {
                ((BKSurveyOptionsResponseRow) convertView).setAnswerVisibility(View.GONE);
            }
        }
        return convertView;
    }


    /**
     * view holder class
     */
    public class OptionRowHolder {

    }

    public void onOptionSelected(SurveyOption opt) {
        // Options are compared by reference, so opt keeps the flag the row just gave it. The
        // question counts as answered only if opt is now set.
        if (QuestionTypeChecks.isSingleChoice(question.getType())) {
            // single choice: clear every other option
            for (int i = 0; i < question.getOptions().size(); i++) {
                if (question.getOptions().get(i) != opt) {
                    question.getOptions().get(i).setExclusive(false);
                }
            }

            notifyDataSetChanged();
            question.setMandatory(opt.isExclusive());
            BKUtilLogger.showInfoLog("bk_test", "question answered:" + question.isMandatory() + " index:");
        }
        else{
            notifyDataSetChanged();
            // Each call moves the tally by exactly one, so it depends on being called once per
            // real toggle. For example, check A, check B, then uncheck A leaves 1, and the
            // question stays answered.
            if (opt.isExclusive()) {
                selectedCount += 1;
            }
            else{
                selectedCount -= 1;
            }
            // A tally of zero or less marks the question unanswered.
            question.setMandatory((selectedCount <= 0) ? false : true);
        }

        // Runs in both branches after the mandatory flag is updated, so the listener sees the new
        // state.
        callback.onResponseReceived();
    }

    @Override
    public void onClick(View view) {

    }

}
