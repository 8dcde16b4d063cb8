/*
 * Feeds a list one rating row per option of a survey question and reuses rows through a holder
 * kept in each view's tag. The count is read from the question on every call, so a changed options
 * list is picked up on the next layout.
 */
package com.quadavan.uicomponents;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.survey.views.BKSurveyRatingResponseRow;
import com.quadavan.callback.OptionSelectedCallback;

public class RatingAdapter  extends BaseAdapter {
    private SurveyQuestion question;
    private OptionSelectedCallback callback;

    public RatingAdapter(SurveyQuestion question, OptionSelectedCallback callback) {
        this.question = question;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return question.getOptions().size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!parent.isShown()) {

        }
        BKSurveyRatingResponseRow row;
        RatingRowHolder holder;
        // On reuse, a row keeps the question and callback it was created with; only its option and
        // index are replaced. For that reason, every row of one adapter shares the same question.
        SurveyOption option = question.getOptions().get(position);
        if (convertView == null) {
            row = new BKSurveyRatingResponseRow(parent.getContext(), question, option, callback);
            holder = new RatingRowHolder();
            holder.row = row;
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (RatingRowHolder) convertView.getTag();
            row = holder.row;
        }
        // Needed on both branches so a recycled row stops showing the option from its previous
        // position.
        row.setOption(option);
        row.setIndex(position);
        return convertView;
    }

    private static final class RatingRowHolder {
        BKSurveyRatingResponseRow row;
    }
}
