/*
 * Builds one survey answer row as a vertical stack: an optional option label, a label showing the
 * chosen value, a slider, min and max labels, an optional free-form text box and, for
 * multiple-slider questions, a separator line. The constructor builds the whole layout once from
 * the option it is given. bindOption later moves the slider and refreshes the texts by finding
 * views through their ids, so the ids set while building must match those lookups. Releasing the
 * slider writes the chosen value into the option as its score, sets the option and question flags,
 * and calls the callback so the host can react.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.BKHorizontalLine;
import com.quadavan.uicomponents.OptionTextWatcher;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveySliderResponseRow extends LinearLayout {
	private SurveyOptionAdapter optionAdapter;
	/**
	 * Set only when the option is free-form; setVisibility acts on it.
	 */
	private EditText freeFormInput;
	private SurveyOption option;
	private SurveyQuestion question;
	private OptionSelectedCallback callback;
	/**
	 * Value label shown above the slider. createSelectedLabel creates it and the slider listener
	 * updates its text and position, so buildLayout adds it before the seek bar.
	 */
	private TextView selectedPositionLabel;
	private ScreenSizeHelper styles;
	/**
	 * Outer container returned by buildLayout; setIndex tags it with the list position.
	 */
	private LinearLayout rootLayout;

	public BKSurveySliderResponseRow(Context context, SurveyQuestion question, SurveyOption option, OptionSelectedCallback callback) {
		super(context);
		this.option = option;
		this.question = question;
		this.callback = callback;
		styles = new ScreenSizeHelper(context);
		optionAdapter = new SurveyOptionAdapter(question, this.callback);
		// buildLayout reads option and question, so both must be assigned before this call.
		addView(buildLayout());
	}

	public void setOption(SurveyOption opt) {
		this.option = opt;
	}

	public LinearLayout buildLayout() {
		rootLayout = new LinearLayout(getContext());
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The option label, with id RATING_SLIDER_LABEL, exists only for a non-empty label;
		// bindOption needs it in order to reach the free-form box.
		if (!TextUtils.isEmpty(option.getLabel())) {
			rootLayout.addView(createOptionLabel());

		}
		// TextView ratingValue
		rootLayout.addView(createSelectedLabel());
		// The value label is added just before the slider, so it reads above it.
		rootLayout.addView(createSeekBar());
		rootLayout.addView(createMinMaxLabels());
		if (option.isFreeForm()) {
			rootLayout.addView(createFreeFormInput());
		}

		BKHorizontalLine horizontalLine = new BKHorizontalLine(getContext());
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams1.setMargins(10, 15, 10, 10);
		horizontalLine.setLayoutParams(layoutParams1);
		horizontalLine.setBackgroundColor(Color.LTGRAY);
		// Shared UI preferences may override the separator's default light-grey background;
		// without them the default stays and an error is logged.
		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents
					.setPreferencesForOptionsSeparatorView(horizontalLine,BKActivityTypes.ACTIVITY_SURVEY);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey options separator - bg color.");
		}
		// The separator is styled in every case but added only for multiple-slider questions.
		if (question.getType() == SurveyTypes.QuestionType.Q_MULTIPLE_SLIDER) {
			rootLayout.addView(horizontalLine);

		}

		rootLayout.setLayoutParams(p);
		return rootLayout;
	}

	/**
	 * Both texts span the full width of the same RelativeLayout and differ only in gravity, so the
	 * minimum is drawn at the left edge and the maximum at the right.
	 */
	private View createMinMaxLabels() {
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView minValue = new TextViewOpenSansRegular(getContext());
		minValue.setText(String.valueOf(option.getMinSelections()));
		minValue.setGravity(Gravity.START);
		minValue.setId(R.id.SLIDER_MIN_POSITION);
		minValue.setPadding(20, 0, 0, 0);
		minValue.setLayoutParams(textParams);
		minValue.setTextColor(Color.parseColor("#A3A3A3"));
		relativeLayout.addView(minValue);

		TextView maxValue = new TextViewOpenSansRegular(getContext());
		maxValue.setText(String.valueOf(option.getMaxSelections()));
		maxValue.setId(R.id.SLIDER_MAX_POSITION);
		maxValue.setGravity(Gravity.END);
		maxValue.setPadding(0, 0, 20, 0);
		maxValue.setLayoutParams(textParams);
		maxValue.setTextColor(Color.parseColor("#A3A3A3"));
		relativeLayout.addView(maxValue);
		return relativeLayout;
	}

	private View createSelectedLabel() {
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		selectedPositionLabel = new TextViewOpenSansRegular(getContext());

		selectedPositionLabel.setId(R.id.SLIDER_SELECTED_POSITION);
		selectedPositionLabel.setLayoutParams(labelParams);
		// Starts at the minimum, which matches a slider at progress zero.
		selectedPositionLabel.setText(String.valueOf(option.getMinSelections()));
		selectedPositionLabel.setTextColor(Color.parseColor("#A3A3A3"));
		selectedPositionLabel.setPadding(5, 0, 5, 0);
		relativeLayout.addView(selectedPositionLabel);
		return relativeLayout;
	}

	@Override
	public void setVisibility(int viewState) {
		// Only the free-form box changes visibility; the row and its other children keep theirs.
		freeFormInput.setVisibility(viewState);
	}

	public TextView createOptionLabel() {
		LinearLayout.LayoutParams mTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTextViewParams.setMargins(15, 5, 15, 10);
		TextView label = new TextViewOpenSansRegular(getContext());
		// Text size comes from the screen-size helper, and the UI preferences applied below may
		// then restyle the label.
		label.setTextSize(new ScreenSizeHelper(getContext()).getTitleTextSize());
		label.setLayoutParams(mTextViewParams);
		label.setMaxLines(3);
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setTypeface(Typeface.DEFAULT);
		label.setTextColor(Color.parseColor("#797979"));

		if (QuadaVanCore.getInstance().uiPrefComponents != null) {
			QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(label, BKActivityTypes.ACTIVITY_SURVEY,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
		}

		label.setText(option.getLabel());
		label.setId(R.id.RATING_SLIDER_LABEL);
		return label;
	}

	public View createSeekBar() {
		BKUtilLogger.showInfoLog("bk_test", "addSeekBar-BKSurveyRatingResponseRow");
		SeekBar seekBar = new SeekBar(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		seekBar.setLayoutParams(layoutParams);
		// SeekBar progress starts at zero, so the range is shifted. With min 1 and max 10 the bar
		// runs from 0 to 9, and the listener adds min back to give 1 to 10.
		seekBar.setMax(option.getMaxSelections() - option.getMinSelections());
		seekBar.setId(R.id.RATING_SLIDER);
		seekBar.setMinimumHeight(2);

		Drawable drawable;
		// The getDrawable overload that takes a theme needs API 21; older releases use the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress, getContext().getTheme()));
			drawable = getResources().getDrawable(R.drawable.slider_control, getContext().getTheme());
			seekBar.setThumb(drawable);
		} else {
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress));
			drawable = getResources().getDrawable(R.drawable.slider_control);
			seekBar.setThumb(drawable);
		}

		// Padding each side by the thumb's width leaves room for the thumb at both ends of the
		// track.
		int intrinsicWidth = drawable.getIntrinsicWidth();
		seekBar.setPadding(intrinsicWidth, 0, intrinsicWidth, 0);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Kept across callbacks so onStopTrackingTouch can save the last value seen while
			// dragging.
			int selectedValue = option.getMinSelections();

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs both for dragging and for setProgress calls, because fromUser is not
				// checked, so bindOption also updates the label and selectedValue.
				selectedValue = option.getMinSelections() + progress;
				selectedPositionLabel.setText(String.valueOf(selectedValue));
				// Worked example: slider width 1088, progress 5 of max 10 and label width 40 give
				// (1088 - 88) * 0.5 - 20 + 44 = 524, so the label's centre lands at 544. The label
				// width is halved with integer division.
				int sliderWidth = seekBar.getWidth();
				// keep the value label above the thumb position
				selectedPositionLabel.setX((sliderWidth - 88) * (progress * 1.0f / seekBar.getMax())
						- selectedPositionLabel.getWidth() / 2 + 44.0f);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BKUtilLogger.showErrorLog("bk", "Slider rating value::" + selectedValue);
				selectedPositionLabel.setText(String.valueOf(selectedValue));
				// The score is stored as a float and read back in bindOption, where it is cut to
				// an int.
				option.setScore((float) selectedValue);
				// Both branches notify the callback; they differ only in the selected and
				// mandatory flags they write.
				if (selectedValue >= option.getMinSelections()) {
					option.setSelected(true);
					question.setMandatory(true);
					callback.onResponseReceived();
				} else {
					question.setMandatory(false);
					option.setSelected(false);
					callback.onResponseReceived();
				}
			}
		});
		return seekBar;
	}

	private View createFreeFormInput() {
		// The box height reuses the helper's maximum image width, and its top margin uses the
		// rating icon size.
		int height = new ScreenSizeHelper(getContext()).getMaxImageWidth();
		LinearLayout.LayoutParams mTextViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		mTextViewParams.setMargins(5, new ScreenSizeHelper(getContext()).getRatingIconSize(), 5, 10);

		freeFormInput = new EditTextOpenSansRegular(getContext());
		freeFormInput.setBackgroundResource(R.drawable.rounded_corners_edittext);
		freeFormInput.setHint(option.getPlaceholder());
		freeFormInput.setTextSize(new ScreenSizeHelper(getContext()).getTitleTextSize());
		freeFormInput.setGravity(Gravity.TOP | Gravity.START);
		freeFormInput.setCursorVisible(true);
		freeFormInput.setId(R.id.SURVEY_FREE_FORM_TEXT);
		// Typed text is passed to an OptionTextWatcher bound to this question.
		freeFormInput.addTextChangedListener(new OptionTextWatcher(question, null, 2));

		freeFormInput.setLayoutParams(mTextViewParams);
		freeFormInput.setHintTextColor(Color.parseColor("#B1B1B1"));
		freeFormInput.setTextColor(Color.parseColor("#717171"));
		return freeFormInput;
	}

	public void bindOption(SurveyOption surveyOption) {
		this.option = surveyOption;
		// The lookups are nested. The label is refreshed only when the slider is found, and the
		// free-form text only when the label is found too, so a row built without an option label
		// never gets its help text filled.
		View view1 = findViewById(R.id.RATING_SLIDER);
		if (view1 != null) {
			if (view1 instanceof SeekBar) {
				// Example: a score of 7.0 with minimum 1 gives progress 6, which the listener
				// turns back into the value 7.
				float score = surveyOption.getScore();
				((SeekBar) view1).setProgress((int) score - surveyOption.getMinSelections());
			}
			View view2 = findViewById(R.id.RATING_SLIDER_LABEL);
			if (view2 != null) {
				if (view2 instanceof TextView) {
					((TextView) view2).setText(surveyOption.getLabel());
				}
				View view3 = findViewById(R.id.SURVEY_FREE_FORM_TEXT);
				if (view3 != null && view3 instanceof EditText) {
					// An empty help text leaves whatever the box already holds, so a reused row
					// may keep text from an earlier option.
					if (!surveyOption.getHelpText().isEmpty()) {
						((EditText) view3).setText(surveyOption.getHelpText());
					}
				}
			}
		}
	}

	public void setIndex(int index) {
		// The position is stored as an Integer tag on the inner layout, not on this row.
		rootLayout.setTag(Integer.valueOf(index));
	}
}
