/*
 * Supplies one BKSurveySliderResponseRow for each option of a single question to a list view,
 * reusing rows through a ViewHolder stored as the row's tag. The option count is read once in the
 * constructor, so options added to the question later are not counted.
 */
package com.quadavan.activity.survey.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;

import java.util.ArrayList;

public class SurveyOptionAdapter extends BaseAdapter {
	private SurveyQuestion question;
	private int count = 0;
	private OptionSelectedCallback callback;
	private ArrayList<SurveyOption> options;

	public SurveyOptionAdapter(SurveyQuestion question, OptionSelectedCallback callback) {
		this.question = question;
		this.options = this.question.getOptions();
		this.count = question.getOptions().size();
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the option.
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
		SurveyOption option = null;
		option = question.getOptions().get(position);
		if (convertView == null) {
			// A new row is built with this position's option. A reused row keeps the question and
			// callback it was built with and is only rebound below.
			convertView = new BKSurveySliderResponseRow(parent.getContext(), question, option, callback);
			ViewHolder holder = new ViewHolder();
			holder.rowView = (BKSurveySliderResponseRow) convertView;
			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.rowView.bindOption(option);
		holder.rowView.setIndex(position);
		return convertView;
	}

	private static final class ViewHolder {
		BKSurveySliderResponseRow rowView;
	}

}
