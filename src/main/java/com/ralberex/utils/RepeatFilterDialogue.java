/*
 * Shows a dialog for choosing how an alarm repeats (just once, every day, chosen weekdays, monthly
 * or yearly) next to a dimmed, read-only set of date and time pickers built from the alarm's date.
 * showDialog builds the dialog, restores the earlier choice through setSelectionToViews and wires
 * every option to onClick. onClick keeps repeatType and repeatDays in step with the selected
 * views. The apply button sends both to the RepeatDialogActionCallback, while the cross button and
 * the back key go through onClickCross. Day entries in repeatDays are the strings "0" to "6",
 * compared with each day view's tag and with mCurrentDayofweek.
 */
package com.ralberex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.app.alarm.AlarmBaseActivity;
import com.ralberex.custom.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RepeatFilterDialogue extends AlarmBaseActivity implements View.OnClickListener {

	TextView tvForFilterMonday;
	TextView tvForFilterTuesday;
	TextView tvForFilterWednesday;
	TextView tvForFilterThursday;
	TextView tvForFilterFriday;
	TextView tvForFilterSaturday;
	TextView tvForFilterSunday;
	TextView tvForFilterMonth;
	TextView tvForFilterYear;
	/**
	 * Static, so every instance shares one dialog; showDialog dismisses and drops any earlier one
	 * before building a new one.
	 */
	protected static Dialog mAlertDialog;
	private TextView tvForFilterWeek;
	TextView tvForEveryDay;
	/**
	 * Empty means no repeat is chosen; the apply button reports it as "just once".
	 */
	String repeatType="";
	ArrayList<String> repeatDays=new ArrayList<String>();
	private NumberPicker mNumberPickerDate, mNumberPickerMonth, mNumberPickerHour, mNumberPickerMinute, mNumberPickerAM;
	private TextView mPickerSeperator;
	private TextView mDayText;
	private int mCalenderMonth, mCalenderDate, mCalenderHour, mCalenderMinute, mCalenderAm;
	private FrameLayout mDummyLayout;
	private LinearLayout mPickerLayout;
	private int currentYear;
	private RepeatDialogActionCallback filterCallback;
	private boolean isSocial=true;
	private boolean isFrom24=false, isFrom12=false;
	private boolean isFirstTime=true;
	private boolean isReset=false;
	/**
	 * Weekday of the alarm's date, counted from 0 (Calendar.DAY_OF_WEEK minus 1). It is kept in
	 * repeatDays whenever a weekday is added.
	 */
	private int mCurrentDayofweek=0;
	private String mEventId="";
	public static void initDialog(Context context) {

	}

	public void showDialog(Context context, int layout, String selectedRepeatType, ArrayList<String> selectedRepeatDays, String date, boolean isSocial, final boolean negativeButton, final RepeatDialogActionCallback callback)
	{
		if (mAlertDialog!=null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			mAlertDialog=null;
		}

		// The day-name array is indexed from 0, and index 0 goes to the Sunday view, matching
		// mCurrentDayofweek.
		String[] days=RalberexAlarmUtils.getDays();

		this.context=context;
		filterCallback=callback;

		mAlertDialog=new Dialog(context,R.style.CustomDialogTheme);
		mAlertDialog.setCancelable(false);
		mAlertDialog.setContentView(layout);
		TextView mButtonPositive=(TextView)mAlertDialog.findViewById(R.id.apply_btn_atFilterRepeat);
		mPickerLayout = (LinearLayout) mAlertDialog.findViewById(R.id.pickertotallayout);
		mPickerLayout.setBackgroundColor(Color.TRANSPARENT);
		tvForFilterMonday=(TextView)mAlertDialog.findViewById(R.id.tvForFilterTypeMonday);
		tvForFilterMonday.setText(days[1]);

		tvForFilterTuesday=(TextView)mAlertDialog.findViewById(R.id.tvForFilterTypeTuesday);
		tvForFilterTuesday.setText(days[2]);

		tvForFilterWednesday=(TextView)mAlertDialog.findViewById(R.id.tvForFilterTypeWed);
		tvForFilterWednesday.setText(days[3]);

		tvForFilterThursday=(TextView)mAlertDialog.findViewById(R.id.tvForFilterTypeThurs);
		tvForFilterThursday.setText(days[4]);

		tvForFilterFriday=(TextView)mAlertDialog.findViewById(R.id.tvForFilterTypeFriday);
		tvForFilterFriday.setText(days[5]);

		tvForFilterSaturday=(TextView)mAlertDialog.findViewById(R.id.tvForFilterSaturDay);
		tvForFilterSaturday.setText(days[6]);

		tvForFilterSunday=(TextView)mAlertDialog.findViewById(R.id.tvForFilterSunday);
		tvForFilterSunday.setText(days[0]);
		tvForFilterMonth=(TextView)mAlertDialog.findViewById(R.id.tvForFilterMonth);
		tvForFilterYear=(TextView)mAlertDialog.findViewById(R.id.tvForFilterYear);


		tvForEveryDay=(TextView)mAlertDialog.findViewById(R.id.tvForFilterEveryDay);
		tvForFilterWeek=(TextView)mAlertDialog.findViewById(R.id.tvForFilterWeek);

		// The current year is stored but not read anywhere in this class.
		Calendar c= Calendar.getInstance();
		currentYear =c.get(Calendar.YEAR);

		//picker initializer
		mNumberPickerDate = (NumberPicker) mAlertDialog.findViewById(R.id.number_Picker_Date);
		mNumberPickerMonth = (NumberPicker) mAlertDialog.findViewById(R.id.number_Picker_Month);
		mNumberPickerHour = (NumberPicker) mAlertDialog.findViewById(R.id.number_Picker_Hour);
		mNumberPickerMinute = (NumberPicker) mAlertDialog.findViewById(R.id.number_Picker_Min);
		mNumberPickerAM = (NumberPicker) mAlertDialog.findViewById(R.id.number_Picker_Am);
		mDayText = (TextView) mAlertDialog.findViewById(R.id.daytext);
		mPickerSeperator = (TextView) mAlertDialog.findViewById(R.id.picker_seperator);
		tvForFilterMonday.setOnClickListener(this);
		tvForFilterTuesday.setOnClickListener(this);
		tvForFilterWednesday.setOnClickListener(this);
		tvForFilterThursday.setOnClickListener(this);
		tvForFilterFriday.setOnClickListener(this);
		tvForFilterSaturday.setOnClickListener(this);
		tvForFilterSunday.setOnClickListener(this);
		tvForFilterMonth.setOnClickListener(this);
		tvForFilterYear.setOnClickListener(this);
		tvForEveryDay.setOnClickListener(this);
		tvForFilterWeek.setOnClickListener(this);

		// An invisible overlay (alpha 0) whose clicks reach onClick's default branch, so tapping
		// it changes nothing.
		mDummyLayout=(FrameLayout)mAlertDialog.findViewById(R.id.dummylayout);
		mDummyLayout.setAlpha(0);
		mDummyLayout.setVisibility(View.VISIBLE);
		mDummyLayout.setOnClickListener(this);
		// The pickers must be built before being dimmed below, because initPickers also fills
		// mDayText and sets mCurrentDayofweek, which the day logic relies on.
		initPickersForAlarmCreate(date,  isSocial);
		mNumberPickerAM.setAlpha((float) 0.5);
		mNumberPickerMinute.setAlpha((float) 0.5);
		mNumberPickerHour.setAlpha((float) 0.5);
		mNumberPickerDate.setAlpha((float) 0.5);
		mNumberPickerMonth.setAlpha((float) 0.5);
		mDayText.setAlpha((float) 0.5);
		mPickerSeperator.setAlpha((float) 0.5);

		isReset=false;

		// Must run after the views are looked up. It also replaces the repeatDays field with the
		// caller's list object, so later clicks edit that same list until a branch swaps in a new
		// ArrayList.
		setSelectionToViews(selectedRepeatType,selectedRepeatDays);
		mButtonPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				if (callback!=null) {
					// Because entries are single digits, string order matches weekday order; for
					// example ["5","3","0"] becomes ["0","3","5"].
					Collections.sort(repeatDays, new SortDayComparator());
					if (repeatType.length()==0) {
						callback.positiveOnClick("just once", repeatDays);
					}else {
						callback.positiveOnClick(repeatType, repeatDays);
					}
				}

			}
		});

		if (negativeButton) {
			TextView mButtonNegative=(TextView)mAlertDialog.findViewById(R.id.cross_btn_at_FilterRepeat);

			mButtonNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onClickCross(callback);

				}
			});
		}
		// The dialog is not cancelable, so back closes it only through onClickCross. Acting only
		// on ACTION_DOWN, or on a null event, stops one press from running the handler twice.
		mAlertDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_BACK) {
					if (event==null || event.getAction()==KeyEvent.ACTION_DOWN) {
						onClickCross(callback);
					}
				}
				return false;
			}
		});

		try {
			mAlertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}





	}


	/**
	 * Works in two steps: if a repeat option is chosen, including "just once", the first press
	 * clears the selection and keeps the dialog open. Only when repeatType is empty does it
	 * dismiss and call negativeOnClick.
	 */
	private void onClickCross(final RepeatDialogActionCallback callback){
		if (repeatType.length()>0) {
			unselectWeekdays();
			unselectMandY();
			repeatType="";
			repeatDays.clear();

		}else {
			mAlertDialog.dismiss();
			if (callback!=null) {
				callback.negativeOnClick();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the page event that onResume opened under the same id.
		closeEvent(mEventId);
	}
	/**
	 * Only the view selection depends on the type; an unknown type selects nothing but is still
	 * stored as the current choice.
	 */
	private void setSelectionToViews(String repeatType, ArrayList<String> repeatDays) {

		switch(repeatType){
		case "every day":
			selectAllWeekdays();
			break;
		case "weekly":
			setSelectiontoDays(repeatDays);
			break;
		case "monthly":
			tvForFilterMonth.setSelected(true);
			break;
		case "yearly":
			tvForFilterYear.setSelected(true);
			break;
		case "just once":
			unselectMandY();
			unselectWeekdays();
			break;
			default:
				break;
		}

		this.repeatDays=repeatDays;
		this.repeatType=repeatType;
	}

	/**
	 * A list of all 7 days marks "every day", and any other size marks "weekly", including an
	 * empty list.
	 */
	private void setSelectiontoDays(ArrayList<String> repeatDays) {

		tvForFilterMonday.setSelected(repeatDays.contains((String)tvForFilterMonday.getTag()));
		tvForFilterTuesday.setSelected(repeatDays.contains((String)tvForFilterTuesday.getTag()));
		tvForFilterWednesday.setSelected(repeatDays.contains((String)tvForFilterWednesday.getTag()));
		tvForFilterThursday.setSelected(repeatDays.contains((String)tvForFilterThursday.getTag()));
		tvForFilterFriday.setSelected(repeatDays.contains((String)tvForFilterFriday.getTag()));
		tvForFilterSaturday.setSelected(repeatDays.contains((String)tvForFilterSaturday.getTag()));
		tvForFilterSunday.setSelected(repeatDays.contains((String)tvForFilterSunday.getTag()));

		if (repeatDays.size()==7) {
			tvForFilterWeek.setSelected(false);
			tvForEveryDay.setSelected(true);
		}else {
			tvForFilterWeek.setSelected(true);
			tvForEveryDay.setSelected(false);
		}

	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {


		case R.id.tvForFilterWeek:
		{
			// Selection is read before the reset calls, because unselectMandY clears this view
			// too.
			boolean wasSelected = v.isSelected();
			unselectWeekdays();
			unselectMandY();
			if (wasSelected) {
				v.setSelected(false);
				repeatType="";
				repeatDays= new ArrayList<>();
				setSelectiontoDays(repeatDays);


			}else {
				v.setSelected(true);
				repeatDays= new ArrayList<>();
				// Turning weekly on starts with just the alarm's own weekday, for example ["3"]
				// for a Wednesday.
				repeatDays.add(mCurrentDayofweek+"");
				setSelectiontoDays(repeatDays);
				tvForEveryDay.setSelected(false);
				repeatType="weekly";

			}

		}
		break;

		case R.id.tvForFilterMonth:
		{
			boolean wasSelected = v.isSelected();
			unselectMandY();
			unselectWeekdays();
			if (wasSelected) {

				v.setSelected(false);
				repeatType="";

			}else {
				v.setSelected(true);
				repeatType="monthly";

			}
		}

		break;
		case R.id.tvForFilterYear:
		{
			boolean wasSelected = v.isSelected();
			unselectMandY();
			unselectWeekdays();
			if (wasSelected) {

				v.setSelected(false);
				repeatType="";

			}else {
				v.setSelected(true);
				repeatType="yearly";

			}
		}
		break;

		case R.id.tvForFilterTypeMonday:
		case R.id.tvForFilterTypeTuesday:
		case R.id.tvForFilterTypeWed:
		case R.id.tvForFilterTypeThurs:
		case R.id.tvForFilterTypeFriday:
		case R.id.tvForFilterSaturDay:
		case R.id.tvForFilterSunday:

		{

			if (v.isSelected()) {
				// the alarm's own weekday cannot be deselected
				if (Integer.parseInt((String)v.getTag())!=mCurrentDayofweek) {
					unselectMandY();
					v.setSelected(false);
					repeatDays.remove((String)v.getTag());
					if (repeatDays.size()==0) {
						repeatType="";
					}else {
						tvForFilterWeek.setSelected(true);
						tvForEveryDay.setSelected(false);
						repeatType="weekly";
					}

				}

			}else {
				unselectMandY();
				// The alarm's own weekday is added first so that it is always among the chosen
				// days. For example, for a Wednesday alarm with nothing chosen, tapping Friday
				// gives ["3","5"] and the type "weekly".
				if (!repeatDays.contains(mCurrentDayofweek+"")) {
					repeatDays.add(mCurrentDayofweek+"");
					setSelectiontoDays(repeatDays);
				}
				v.setSelected(true);
				if (!repeatDays.contains((String)v.getTag())) {
					repeatDays.add((String)v.getTag());
				}

				// The seventh day turns the choice into "every day", the same state the every-day
				// option produces.
				if (repeatDays.size()==7) {
					repeatType="every day";
					tvForFilterWeek.setSelected(false);
					tvForEveryDay.setSelected(true);
				}else {
					tvForEveryDay.setSelected(false);
					tvForFilterWeek.setSelected(true);
					repeatType="weekly";
				}
			}
		}
		break;


		case R.id.tvForFilterEveryDay:
			// A second tap on every-day sets the type to "just once" rather than empty, so a later
			// cross press clears it instead of closing.
			if (repeatType.equalsIgnoreCase("every day")) {
				v.setSelected(false);
				unselectMandY();
				unselectWeekdays();
				repeatType="just once";
				repeatDays.clear();
			}else {
				v.setSelected(true);
				unselectMandY();
				selectAllWeekdays();
				repeatDays.clear();
				repeatType="every day";
				// Fills every weekday as "0" to "6", the same form the day views' tags are
				// compared against.
				for (int i=0;i<7;i++) {
					repeatDays.add(i+"");
				}
			}

			break;

			default:
				break;

		}
	}

	/**
	 * Clears repeatDays as well as the views. Callers that rebuild a day list therefore call this
	 * first.
	 */
	void unselectWeekdays(){

		tvForFilterMonday.setSelected(false);
		tvForFilterTuesday.setSelected(false);
		tvForFilterWednesday.setSelected(false);
		tvForFilterThursday.setSelected(false);
		tvForFilterFriday.setSelected(false);
		tvForFilterSaturday.setSelected(false);
		tvForFilterSunday.setSelected(false);
		tvForEveryDay.setSelected(false);
		repeatDays.clear();

	}

	/**
	 * Also clears the week mark, so callers that want it set must select it afterwards.
	 */
	void unselectMandY(){
		tvForFilterMonth.setSelected(false);
		tvForFilterYear.setSelected(false);
		tvForFilterWeek.setSelected(false);
	}

	void selectAllWeekdays(){

		tvForFilterMonday.setSelected(true);
		tvForFilterTuesday.setSelected(true);
		tvForFilterWednesday.setSelected(true);
		tvForFilterThursday.setSelected(true);
		tvForFilterFriday.setSelected(true);
		tvForFilterSaturday.setSelected(true);
		tvForFilterSunday.setSelected(true);
		tvForEveryDay.setSelected(true);

	}

	public class SortDayComparator implements Comparator<String>
	{

		@Override
		public int compare(String lhs, String rhs) {
			return lhs.compareTo(rhs);
		}
	}

	//picker initialize
	private void initPickersForAlarmCreate(String ralberexDate, boolean isSocial) {
		// Builds a Calendar from the alarm's date string so the fields below can be read from it.
		Date date = RalberexAlarmUtils.getTime(ralberexDate);
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		initPickers(calender, isSocial);
	}


	private void initPickers(Calendar calender, boolean isSocial) {
		mCurrentDayofweek=calender.get(Calendar.DAY_OF_WEEK)-1;
		mCalenderMonth = calender.get(Calendar.MONTH);
		mCalenderMinute = calender.get(Calendar.MINUTE);
		mCalenderDate = calender.get(Calendar.DAY_OF_MONTH);
		mCalenderAm=calender.get(Calendar.AM_PM);
		// The year is added to the day label only when the date falls in a later year than now.
		if (calender.get(Calendar.YEAR)>Calendar.getInstance().get(Calendar.YEAR)) {
			mDayText.setText(RalberexAlarmUtils.getDayofTheWeek()[calender.get(Calendar.DAY_OF_WEEK)].toUpperCase()+", "+calender.get(Calendar.YEAR));
		}else {
			mDayText.setText(RalberexAlarmUtils.getDayofTheWeek()[calender.get(Calendar.DAY_OF_WEEK)].toUpperCase());
		}

		initializeDatePicker(mNumberPickerDate, mCalenderMonth, mCalenderDate);
		initializeMonthPicker(mNumberPickerMonth, mCalenderMonth, mNumberPickerDate);
		// In social mode, a minute past 55 rounds the hour up. For example, 10:57 makes the hour
		// picker show 11.
		if (isSocial) {
			initializeSocialMinutePicker(mNumberPickerMinute, mCalenderMinute);
		} else {
			initializeMinutePicker(mNumberPickerMinute, mCalenderMinute);
		}

		if (DateFormat.is24HourFormat(context)) {
			mCalenderHour = calender.get(Calendar.HOUR_OF_DAY);
			init24HourPicker();
		} else {
			mCalenderHour = calender.get(Calendar.HOUR);
			initHourPicker(isSocial, mNumberPickerHour, mCalenderHour, mCalenderMinute);
			// At 11:56 or later, rounding up moves past 12, so the AM/PM picker flips; 11:58 PM
			// shows as AM.
			if (mCalenderHour == 11 && isSocial) {
				if (mCalenderAm == Calendar.PM && mCalenderMinute > 55) {
					initializeAmPicker(mNumberPickerAM, Calendar.AM);
				} else if (mCalenderAm == Calendar.AM && mCalenderMinute > 55) {
					initializeAmPicker(mNumberPickerAM, Calendar.PM);
				} else {
					initializeAmPicker(mNumberPickerAM, mCalenderAm);
				}
			} else {
				initializeAmPicker(mNumberPickerAM, mCalenderAm);
			}
		}


	}

	private void init24HourPicker() {
		mNumberPickerAM.setVisibility(View.GONE);
		// Reads the isSocial field, which this class sets to true and never reassigns, rather than
		// the argument given to initPickers.
		if (mCalenderMinute > 55 && isSocial) {
			initializeHourPickerFor24(mNumberPickerHour, mCalenderHour + 1);
		} else {

			initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
		}
		isFrom24 = true;
		isFrom12 = false;
	}

	/**
	 * Records that the hour picker was last built in 12-hour form, which onResume reads to convert
	 * the hour.
	 */
	private void initHourPicker(boolean social, NumberPicker hourPicker, int hour, int minute) {
		if (social) {
			if (minute > 55) {
				initializeHourPicker(hourPicker, hour + 1);
			} else {
				initializeHourPicker(hourPicker, hour);
			}
		} else {
			initializeHourPicker(hourPicker, hour);
		}
		isFrom24 = false;
		isFrom12 = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEventId=createPageEvent("Recurring_Filter");
		// The first resume is skipped because showDialog already built the pickers. Later resumes
		// rebuild the hour picker for the current 12/24-hour setting, which may have changed while
		// the screen was away.
		if (!isFirstTime) {
			if (DateFormat.is24HourFormat(context)) {
				mNumberPickerAM.setVisibility(View.GONE);
				if (isFrom12 && mCalenderAm % 2 == Calendar.PM && mCalenderHour > 12) {
					mCalenderHour = mCalenderHour + 12;
				}
				if (mCalenderMinute > 55 && isSocial) {
					initializeHourPickerFor24(mNumberPickerHour, mCalenderHour + 1);
				} else {

					initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
				}
				isFrom12 = false;
				isFrom24 = true;
			} else {
				if (isFrom24 && mCalenderAm % 2==Calendar.PM && mCalenderHour > 12) {
					mCalenderHour = mCalenderHour - 12;
				}
				isFrom24 = false;
				isFrom12 = true;
				mNumberPickerAM.setVisibility(View.VISIBLE);
				initHourPicker(isSocial, mNumberPickerHour, mCalenderHour, mCalenderMinute);
				initializeAmPicker(mNumberPickerAM, mCalenderAm);
			}
		}
		isFirstTime = false;
		updateNumberPickerUI(mNumberPickerMonth, mNumberPickerDate, mNumberPickerHour, mNumberPickerMinute, mNumberPickerAM);
	}

}
