/*
 * Base activity with NumberPicker setup helpers for alarm date and time screens. Each initialize
 * method sets a picker's range, starting value and labels, and blocks descendant focus so the
 * inner text field cannot take focus for typing. The label arrays are static and shared by all
 * instances. date(), hour(), hour24() and minute() refill them with zero-padded text on every call
 * and return the same array. updateNumberPickerUI redraws the input text of five pickers.
 */
package com.ralberex.app.alarm;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralberex.BaseActivity;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.utils.RalberexAlarmUtils;

import java.util.Calendar;

public class AlarmBaseActivity extends BaseActivity {

	protected static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	/**
	 * Index 0 is 05 and index 11 is 00, so a minute that is a multiple of five maps to index m/5 -
	 * 1.
	 */
	protected static final String[] SPL_MINUTES = { "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "00" };
	/**
	 * Ten entries that alternate, so on the wrapping wheel of 0 to 9 even indexes show AM and odd
	 * indexes show PM.
	 */
	protected static final String[] MERIDIANS = { "AM", "PM", "AM", "PM", "AM", "PM", "AM", "PM", "AM", "PM" };
	protected static final String[] DAY = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" };
	/**
	 * Empty until one of the label methods below fills it.
	 */
	protected static final String[] DATES = new String[31];
	protected static final String[] HOURS = new String[12];
	protected static final String[] HOURS_24 = new String[24];
	protected static final String[] MINUTES = new String[60];
	boolean isDateScrolled = false;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * mCalenderAm must be within 0 to 9, and only whether it is even or odd decides AM or PM.
	 */
	protected void initializeAmPicker(NumberPicker mNumberPickerAM, int mCalenderAm) {
		mNumberPickerAM.setMaxValue(9);
		mNumberPickerAM.setValue(mCalenderAm);
		mNumberPickerAM.setMinValue(0);
		mNumberPickerAM.setDisplayedValues(MERIDIANS);
		mNumberPickerAM.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickerAM.setFocusable(false);
		mNumberPickerAM.setWrapSelectorWheel(true);
		mNumberPickerAM.setFocusableInTouchMode(false);
	}

	/**
	 * The range 0 to 59 maps one-to-one onto the 60 two-digit labels, so the value equals the
	 * minute.
	 */
	protected void initializeMinutePicker(NumberPicker mNumberPickerMinute, int mCalenderMinute) {
		mNumberPickerMinute.setDisplayedValues(minute());
		mNumberPickerMinute.setMaxValue(59);
		mNumberPickerMinute.setMinValue(0);
		mNumberPickerMinute.setValue(mCalenderMinute);
		mNumberPickerMinute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickerMinute.setFocusable(false);
		mNumberPickerMinute.setFocusableInTouchMode(false);
	}

	/**
	 * Turns a minute into an index into SPL_MINUTES. Multiples of five go to m/5 - 1, so 15 gives
	 * 2 ('15'), and minutes below 5 give 0 ('05'). Other minutes round up through m/5: 17 gives 3
	 * ('20') and 57 gives 11 ('00').
	 */
	protected void initializeSocialMinutePicker(NumberPicker mNumberPickerMinute, int mCalenderMinute) {
		mNumberPickerMinute.setMaxValue(11);
		if (mCalenderMinute > 5 && mCalenderMinute / 5 == 0)
			mNumberPickerMinute.setValue(11);
		else if (mCalenderMinute % 5 == 0)
			mNumberPickerMinute.setValue((mCalenderMinute / 5) - 1);
		else if (mCalenderMinute < 5)
			mNumberPickerMinute.setValue(0);
		else
			mNumberPickerMinute.setValue(mCalenderMinute / 5);

		mNumberPickerMinute.setMinValue(0);
		mNumberPickerMinute.setDisplayedValues(SPL_MINUTES);
		mNumberPickerMinute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickerMinute.setFocusable(false);
		mNumberPickerMinute.setFocusableInTouchMode(false);
	}

	/**
	 * Hour 0 becomes 12, so the wheel of 1 to 12 shows it as 12; every other value passes through
	 * unchanged.
	 */
	protected void initializeHourPicker(NumberPicker mNumberPickerHour, int mCalenderHour) {
		int calenderHour = mCalenderHour;
		mNumberPickerHour.setMaxValue(12);
		if (calenderHour == 0) {
			mNumberPickerHour.setValue(12);
		} else {
			mNumberPickerHour.setValue(mCalenderHour);
		}

		mNumberPickerHour.setMinValue(1);
		mNumberPickerHour.setDisplayedValues(hour());
		mNumberPickerHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickerHour.setFocusable(false);
		mNumberPickerHour.setFocusableInTouchMode(false);
	}

	/**
	 * Values 0 to 23 index directly into the labels 00 to 23.
	 */
	protected void initializeHourPickerFor24(NumberPicker mNumberPickerHour, int mCalenderHour) {

		mNumberPickerHour.setDisplayedValues(hour24());
		mNumberPickerHour.setMaxValue(23);
		mNumberPickerHour.setValue(mCalenderHour);
		mNumberPickerHour.setMinValue(0);
		mNumberPickerHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickerHour.setFocusable(false);
		mNumberPickerHour.setFocusableInTouchMode(false);

	}

	/**
	 * Month values 0 to 11 match Calendar's zero-based month constants.
	 */
	protected void initializeMonthPicker(NumberPicker mNumberPickerMonth, int mCalenderMonth, NumberPicker mNumberPickerDate) {
		mNumberPickerMonth.setMaxValue(11);
		mNumberPickerMonth.setValue(mCalenderMonth);
		mNumberPickerMonth.setMinValue(0);
		mNumberPickerMonth.setDisplayedValues(RalberexAlarmUtils.getMonths());
		mNumberPickerMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickerMonth.setFocusable(false);
		mNumberPickerMonth.setFocusableInTouchMode(false);
	}

	/**
	 * Sets the day range from the month. February gets 29 days when the current year is divisible
	 * by four and 28 otherwise, the seven long months get 31, and the rest get 30.
	 */
	protected void initializeDatePicker(NumberPicker mNumberPickerDate, int mCalenderMonth, int mCalenderDate) {
		if (mCalenderMonth == Calendar.FEBRUARY & (Calendar.getInstance().get(Calendar.YEAR)) % 4 == 0) {
			mNumberPickerDate.setMinValue(1);
			mNumberPickerDate.setMaxValue(29);
		} else if (mCalenderMonth == Calendar.FEBRUARY) {
			mNumberPickerDate.setMinValue(1);
			mNumberPickerDate.setMaxValue(28);
		} else if (mCalenderMonth == Calendar.FEBRUARY) {
			mNumberPickerDate.setMinValue(1);
			mNumberPickerDate.setMaxValue(28);
		} else if (mCalenderMonth == Calendar.JANUARY || mCalenderMonth == Calendar.MARCH || mCalenderMonth == Calendar.MAY || mCalenderMonth == Calendar.JULY
				|| mCalenderMonth == Calendar.AUGUST || mCalenderMonth == Calendar.OCTOBER || mCalenderMonth == Calendar.DECEMBER) {
			mNumberPickerDate.setMaxValue(31);
			mNumberPickerDate.setMinValue(1);
		} else {
			mNumberPickerDate.setMaxValue(30);
			mNumberPickerDate.setMinValue(1);
		}
		// Pulls a day past the month's end back to the last day, so day 31 in April becomes 30.
		mNumberPickerDate.setValue(mCalenderDate > mNumberPickerDate.getMaxValue() ? mNumberPickerDate.getMaxValue() : mCalenderDate);
		mNumberPickerDate.setDisplayedValues(date());
		mNumberPickerDate.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPickerDate.setFocusable(false);
		mNumberPickerDate.setFocusableInTouchMode(false);
	}

	/**
	 * Returns true when the screen-size bits of the configuration equal 4 or
	 * SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * Writes the labels 01 to 31, with day i at index i-1, into the shared static array and
	 * returns that same array, so callers share it and must not change it.
	 */
	public String[] date() {
		for (int i = 1; i <= DATES.length; i++) {
			if (i < 10) {
				DATES[i - 1] = "0" + i;
			} else {
				DATES[i - 1] = "" + i;
			}
		}
		return DATES;
	}

	/**
	 * Index 0 holds '01', which matches a picker whose minimum value is 1.
	 */
	public String[] hour() {
		for (int i = 1; i <= HOURS.length; i++) {
			if (i < 10) {
				HOURS[i - 1] = "0" + i;
			} else {
				HOURS[i - 1] = "" + i;
			}
		}
		return HOURS;
	}

	/**
	 * Each label 00 to 23 sits at the index equal to its hour.
	 */
	public String[] hour24() {
		for (int i = 0; i < HOURS_24.length; i++) {
			if (i < 10) {
				HOURS_24[i] = "0" + i;
			} else {
				HOURS_24[i] = "" + i;
			}
		}
		return HOURS_24;
	}

	/**
	 * Each label 00 to 59 sits at the index equal to its minute.
	 */
	public String[] minute() {
		for (int i = 0; i < MINUTES.length; i++) {
			if (i < 10) {
				MINUTES[i] = "0" + i;
			} else {
				MINUTES[i] = "" + i;
			}
		}
		return MINUTES;
	}

	/**
	 * Calls updateInputTextView on all five pickers so each shows the label of its current value;
	 * none of them may be null.
	 */
	protected void updateNumberPickerUI(NumberPicker mNumberPickerMonth, NumberPicker mNumberPickerDate, NumberPicker mNumberPickerHour,
			NumberPicker mNumberPickerMinute, NumberPicker mNumberPickerAM) {
		mNumberPickerDate.updateInputTextView();
		mNumberPickerHour.updateInputTextView();
		mNumberPickerMonth.updateInputTextView();
		mNumberPickerMinute.updateInputTextView();
		mNumberPickerAM.updateInputTextView();
	}

}
