package com.ralberex.custom.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value picker like the framework's: the selected value (or its displayed text) in the middle, its neighbours
 * above and below. Dragging up or down or tapping a neighbour changes the value; tapping the middle text tells
 * the OnTextClickListener.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * Told when the value is changed by the user
	 */
	public interface OnValueChangeListener {

		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * Told when the selected value's text is tapped
	 */
	public interface OnTextClickListener {

		void onClickInputText(NumberPicker picker);
	}

	private final TextView mPreviousText;

	private final EditText mInputText;

	private final TextView mNextText;

	private int mMinValue = 0;

	private int mMaxValue = 0;

	private int mValue = 0;

	private String[] mDisplayedValues;

	private boolean mWrapSelectorWheel = true;

	private OnValueChangeListener mOnValueChangeListener;

	private OnTextClickListener mOnTextClickListener;

	private final int mTouchSlop;

	private float mLastY;

	private boolean mDragging;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Views are added top to bottom: previous, selected, next. The neighbours are dimmed to
		// 0.4 alpha.
		mPreviousText = createText(context, new TextView(context), 0.4f);
		mInputText = (EditText) createText(context, new EditText(context), 1f);
		mNextText = createText(context, new TextView(context), 0.4f);
		mInputText.setBackgroundColor(0);
		// The selected text is only a tap target. It takes no focus and shows no cursor, so it is
		// never edited in place.
		mInputText.setFocusable(false);
		mInputText.setCursorVisible(false);

		mPreviousText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueBy(-1);
			}
		});
		mNextText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueBy(1);
			}
		});
		mInputText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTextClickListener != null) {
					mOnTextClickListener.onClickInputText(NumberPicker.this);
				}
			}
		});
		updateInputTextView();
	}

	private TextView createText(Context context, TextView text, float alpha) {
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setAlpha(alpha);
		text.setClickable(true);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return text;
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * Sets the value (kept within the range, or wrapped into it when the wheel wraps); the listener is not told
	 */
	public void setValue(int value) {
		// Example: with range 1..12 and wrapping, setValue(13) gives 1. Without wrapping it gives
		// 12.
		mValue = fitToRange(value);
		updateInputTextView();
	}

	/**
	 * The maximum and the value are pushed up so that min <= value and min <= max keep holding.
	 */
	public void setMinValue(int minValue) {
		mMinValue = minValue;
		if (mMaxValue < minValue) {
			mMaxValue = minValue;
		}
		if (mValue < minValue) {
			mValue = minValue;
		}
		updateInputTextView();
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	/**
	 * The minimum and the value are pushed down so that value <= max and min <= max keep holding.
	 */
	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > maxValue) {
			mMinValue = maxValue;
		}
		if (mValue > maxValue) {
			mValue = maxValue;
		}
		updateInputTextView();
	}

	/**
	 * @param displayedValues
	 *            texts shown for the values min..max, or null to show the numbers
	 */
	public void setDisplayedValues(String[] displayedValues) {
		mDisplayedValues = displayedValues;
		updateInputTextView();
	}

	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		mWrapSelectorWheel = wrapSelectorWheel;
		updateInputTextView();
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}

	public void setOnTextClickListener(OnTextClickListener listener) {
		mOnTextClickListener = listener;
	}

	/**
	 * @return the view showing the selected value
	 */
	public EditText getmInputText() {
		return mInputText;
	}

	/**
	 * Shows the selected value and its neighbours
	 */
	public void updateInputTextView() {
		mInputText.setText(textOf(mValue));
		mPreviousText.setText(hasStep(-1) ? textOf(fitToRange(mValue - 1)) : "");
		mNextText.setText(hasStep(1) ? textOf(fitToRange(mValue + 1)) : "");
	}

	private String textOf(int value) {
		int index = value - mMinValue;
		// Texts are indexed from mMinValue. With min 1 and {"a", "b", "c"}, value 3 shows "c". A
		// value with no text shows its number.
		if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
			return mDisplayedValues[index];
		}
		return String.valueOf(value);
	}

	private boolean hasStep(int step) {
		// A range of one value has no neighbours and allows no step.
		if (mMaxValue == mMinValue) {
			return false;
		}
		return mWrapSelectorWheel || (mValue + step >= mMinValue && mValue + step <= mMaxValue);
	}

	private int fitToRange(int value) {
		int range = mMaxValue - mMinValue + 1;
		if (mWrapSelectorWheel) {
			// Java's % keeps the sign of the dividend, hence adding range and taking % again.
			// Example: range 1..12 with value 0 gives ((-1 % 12) + 12) % 12 = 11, so 12. Value 13
			// gives 1.
			return mMinValue + (((value - mMinValue) % range) + range) % range;
		}
		return Math.max(mMinValue, Math.min(mMaxValue, value));
	}

	/**
	 * Moves the value by step, as the user does, and tells the listener
	 */
	private void changeValueBy(int step) {
		// Steps past either end of a range that does not wrap are ignored, and the listener is not
		// told.
		if (!hasStep(step)) {
			return;
		}
		int oldValue = mValue;
		mValue = fitToRange(mValue + step);
		updateInputTextView();
		if (mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, oldValue, mValue);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Taps still reach the three text views. Once movement passes the touch slop, the
			// picker takes the gesture and stops its parent from taking it back.
			if (Math.abs(event.getY() - mLastY) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A step is one selected-text height of travel. The minimum of 1 keeps a zero height
			// before layout from stepping on every move.
			int step = Math.max(1, mInputText.getHeight());
			if (mDragging && Math.abs(dy) >= step) {
				// dragging down brings the previous value to the middle
				changeValueBy(dy > 0 ? -1 : 1);
				// The start point moves by exactly one step instead of jumping to the finger.
				// Leftover travel counts toward the next step. Example: with height 60 and a 150
				// px move, one step now, and 90 px carries into the next move event.
				mLastY += dy > 0 ? step : -step;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
