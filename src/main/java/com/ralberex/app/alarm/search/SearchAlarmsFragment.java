/*
 * Lets the user search alarms on a server by category, content, time, free text, availability and
 * a date and time chosen on five number pickers that sit in the list header. The adapter's
 * IAlarmSearchListener stores the filters and calls searchAlarms with action -1 for a new search;
 * the list's load-more listener calls it with action 1 for the next page. searchAlarms turns the
 * picker values into a display string, a search string and a Unix timestamp, then calls the alarm
 * service. Its callback replaces or extends searchAlarmData, filters and sorts a copy, and hands
 * that copy to the adapter. The root view is kept across view re-creation, and onResume rebuilds
 * the hour picker if the 12/24-hour setting changed.
 */
package com.ralberex.app.alarm.search;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.app.alarm.AlarmBaseFragment;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.custom.stickylistview.LoadMoreListView;
import com.ralberex.custom.stickylistview.StickySearchLoadListView;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class SearchAlarmsFragment extends AlarmBaseFragment implements View.OnClickListener {

	private NumberPicker mNumberPickerAM;

	private NumberPicker mNumberPickerDate;

	private NumberPicker mNumberPickerMonth;

	private NumberPicker mNumberPickerHour;

	private NumberPicker mNumberPickerMinute;

	/**
	 * These fields mirror the current picker values. initPickers and the value-change listeners
	 * set them, and onResume reads mCalenderHour and mCalenderAm to move between 12-hour and
	 * 24-hour hours.
	 */
	private int mCalenderMonth;
	private int mCalenderMinute;
	private int mCalenderAm;
	private int mCalenderDate;
	private int mCalenderHour;
	private TextView mTitleText;
	private FrameLayout mDummyLayout;
	private StickySearchLoadListView mSearchListView = null;
	private SearchAlarmAdapter mSearchAlarmAdapter;
	/**
	 * These hold the filters from the last adapter search, so a load-more request repeats the same
	 * query for the next page.
	 */
	private String category = "any";
	private String content = "any";
	private String time = "any";
	private String availability = "any";
	protected String searchText = "";
	/**
	 * Holds every result fetched so far, before filtering. A new search clears it and a load-more
	 * appends to it. Its last element supplies the size value used to request the next page.
	 */
	private ArrayList<RalberexAlarm> searchAlarmData = new ArrayList<>();
	/**
	 * Set true only when a load-more finds no page token in preferences, which skips that request.
	 * It is reset to false at the end of every searchAlarms call.
	 */
	private boolean isPageCompleted = false;
	private View pickerLayout;
	public FrameLayout mDummyFrameLayout = null;
	public String[] ampm = new String[10];
	/**
	 * When true, searchAlarms uses the timestamp-only branch and skips the next-year adjustment.
	 * It is cleared only when a request is actually sent.
	 */
	protected boolean isLoadMore = false;
	/**
	 * isFrom24 and isFrom12 record which clock format the hour picker was last built for, so
	 * onResume can tell if the system setting changed.
	 */
	private boolean isFrom24 = false;
	private boolean isFrom12 = false;
	protected String mEventId = "";
	/**
	 * Skips the format check on the first onResume, because initPickers has just built the
	 * pickers.
	 */
	private boolean isFirstTime = true;
	private View.OnClickListener mTutorialListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mActivity.showTutorialDialog("explore");
		}
	};

	/**
	 * This will add handler for on load more.
	 */
	private LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// The flag is set before the call so searchAlarms uses the timestamp-only branch;
			// action 1 appends to the list.
			isLoadMore = true;
			searchAlarms(category, content, time, searchText, availability, 1);
		}
	};

	private RelativeLayout rootView;
	private NumberPicker.OnValueChangeListener onValueChangedListenerAm = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int aOldVal, int aNewVal) {
			// Each picker listener stores its new value and then calls the adapter's startHandler.
			mCalenderAm = aNewVal;
			mSearchAlarmAdapter.startHandler();
		}
	};
	private NumberPicker.OnValueChangeListener onValueChangedListenerDate = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int aOldVal, int aNewVal) {

			mCalenderDate = aNewVal;
			mSearchAlarmAdapter.startHandler();
		}
	};
	private NumberPicker.OnValueChangeListener onValueChangedListenerMonth = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int aOldVal, int aNewVal) {

			mCalenderMonth = aNewVal;
			// The date picker is rebuilt for the newly chosen month, with mCalenderDate as the
			// selection to keep.
			initializeDatePicker(mNumberPickerDate, mCalenderMonth, mCalenderDate);
			mSearchAlarmAdapter.startHandler();
		}
	};
	private NumberPicker.OnValueChangeListener onValueChangedListenerMinute = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int aOldVal, int aNewVal) {
			// This string is built only for the log line below. The AM picker value is used as an
			// index into MERIDIANS.
			String pickervalue = RalberexAlarmUtils.getMonths()[mNumberPickerMonth.getValue()] + " " + mNumberPickerDate.getValue() + " " + mNumberPickerHour.getValue() + " "
					+ mNumberPickerMinute.getValue() + " " + MERIDIANS[mNumberPickerAM.getValue()];
			LogUtils.infoMsg("Selected Date " + pickervalue);
			mCalenderMinute = aNewVal;
			mSearchAlarmAdapter.startHandler();
		}
	};
	private NumberPicker.OnValueChangeListener onValueChangedListenerHour = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int aOldVal, int aNewVal) {

			mCalenderHour = aNewVal;
			// When the AM picker is hidden (24-hour mode), the meridian comes from the hour: 0–11
			// gives 0 and 12–23 gives 1, so hour 15 gives 1. In 12-hour mode the stored value is
			// simply applied to the picker again.
			if (!mNumberPickerAM.isShown()) {
				if (mCalenderHour < 12) {
					mCalenderAm = 0;
				} else {
					mCalenderAm = 1;
				}
			}
			mNumberPickerAM.setValue(mCalenderAm);
			mSearchAlarmAdapter.startHandler();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		/*
		 * If rootView view is different than NULL means fragment is there in backstack, no need to re-inflate it again.
		 * It will pick saved view from memory.
		 */
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(R.layout.activity_search_alarms, container, false);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// initViews must run first because initObjects reads the pickers and the list.
			// Listeners are attached last, so the setValue calls in initPickers do not fire them.
			initViews(rootView);
			initObjects();
			initListeners();
		} else {
			/*
			 * Saved view is removed from Parent(any ViewGroup) in order to add it again on parent(new ViewGroup)
			 */
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
			// On reuse, the alarm the app holds as the current search alarm is written back into
			// the cached results.
			updateSearchView(mActivity.app.getSearchRalberex());
		}
		return rootView;
	}

	/**
	 * This method updates search view
	 * 
	 * @param aAlarm
	 */
	public void updateSearchView(RalberexAlarm aAlarm) {
		if (aAlarm != null) {
			// Each entry whose id matches, ignoring case, is replaced in place and the list views
			// are redrawn. If nothing matches, nothing changes.
			for (int i = 0; i < searchAlarmData.size(); i++) {
				if (aAlarm.getAlarmId().equalsIgnoreCase(searchAlarmData.get(i).getAlarmId())) {
					searchAlarmData.remove(i);
					searchAlarmData.add(i, aAlarm);
					mSearchListView.invalidateViews();
				}
			}
		}
	}

	/**
	 * On Activity Created
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * If the list exists, this installs a new adapter, resets the pickers to now and runs a fresh
	 * search with every filter set to "any".
	 */
	public void scrooltotop() {
		if (mSearchListView != null) {
			initObjects();
		}
	}

	/**
	 * Init Views of the screen
	 * 
	 * @param aRootView
	 */
	private void initViews(View aRootView) {
		// The picker layout is inflated without a parent and added as a list header, so the
		// pickers scroll with the results.
		pickerLayout = getActivity().getLayoutInflater().inflate(R.layout.include_view_date_picker, null);
		mTitleText = (TextView) aRootView.findViewById(R.id.screen_title);
		mDummyLayout = (FrameLayout) pickerLayout.findViewById(R.id.dummylayout);
		mNumberPickerDate = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Date);
		mNumberPickerMonth = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Month);
		mNumberPickerHour = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Hour);
		mNumberPickerMinute = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Min);
		mNumberPickerAM = (NumberPicker) pickerLayout.findViewById(R.id.number_Picker_Am);
		mSearchListView = (StickySearchLoadListView) aRootView.findViewById(R.id.search_list_view);
		mSearchListView.addHeaderView(pickerLayout);
		mSearchListView.setDrawingListUnderStickyHeader(true);
		mSearchListView.setAreHeadersSticky(true);
		mSearchListView.setOnLoadMoreListener(onLoadMoreListener);
		mSearchListView.onLoadMoreComplete();
		mTitleText.setText(getResources().getString(R.string.tab_explore));
		mDummyFrameLayout = (FrameLayout) aRootView.findViewById(R.id.dummyFrame);
		ImageView imageViewTutorial = (ImageView) aRootView.findViewById(R.id.imageview_tutorial);
		imageViewTutorial.setVisibility(View.VISIBLE);
		imageViewTutorial.setOnClickListener(mTutorialListener);
	}

	/**
	 * Init Objects of the screen
	 */
	private void initObjects() {
		// The adapter receives the header options, this fragment and a listener. The listener
		// saves the filters into fields, then starts a new search with action -1.
		mSearchAlarmAdapter = new SearchAlarmAdapter(mActivity, new SearchHeaderOptions(), this, new IAlarmSearchListener() {

			@Override
			public void searchAlarm(String aCategoryText, String aContentText, String aTimeText, String aSearchText, String aAvailabityText) {
				category = aCategoryText;
				content = aContentText;
				time = aTimeText;
				availability = aAvailabityText;
				searchText = aSearchText;
				searchAlarms(aCategoryText, aContentText, aTimeText, aSearchText, aAvailabityText, -1);
			}
		});
		mSearchAlarmAdapter.setRootView(rootView);
		// The pickers must be set before the first search, because searchAlarms reads their
		// values.
		initPickersForAlarmCreate(new Date(System.currentTimeMillis()));
		mSearchListView.setAdapter(mSearchAlarmAdapter);
		searchAlarms("any", "any", "any", "", "any", -1);
	}

	/**
	 * Search the alarms on server. An action of -1 starts a new search, 1 loads the next page.
	 */
	public void searchAlarms(String aCategory, String aContent, final String aTime, String aSearch, String aAvailable, final int action) {
		// Falls back to an empty user id if none is stored.
		String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		Calendar calendar = Calendar.getInstance();
		// The pickers have no year, so the current year is used. In the "any" branch below it may
		// be moved to the next year.
		int year = calendar.get(Calendar.YEAR);
		String unixTimeStamp;
		String dateToSearch;
		String displayDate;
		ampm = RalberexAlarmUtils.getAmPm();
		String[] months = RalberexAlarmUtils.getMonths();
		// The month picker is zero-based, like Calendar.MONTH, so 1 is added and the result is
		// zero-padded: picker value 2 gives "03". Day and hour are not padded.
		int monthValue = mNumberPickerMonth.getValue() + 1;
		String monthToPass;
		if (monthValue < 10) {
			monthToPass = "0" + monthValue;
		} else {
			monthToPass = (monthValue) + "";
		}
		// Two strings are built. displayDate is year-day-monthName hour:minute, plus the meridian
		// in 12-hour mode, and is fed to the timestamp converters. dateToSearch is year-MM-day
		// hour:minute:00.
		if (DateFormat.is24HourFormat(mActivity)) {
			displayDate = year + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue() + ":"
					+ SPL_MINUTES[mNumberPickerMinute.getValue()];
			dateToSearch = year + "-" + monthToPass + "-" + mNumberPickerDate.getValue() + " " + mNumberPickerHour.getValue() + ":"
					+ SPL_MINUTES[mNumberPickerMinute.getValue()] + ":00";
		} else {
			displayDate = year + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue() + ":"
					+ SPL_MINUTES[mNumberPickerMinute.getValue()] + " " + ampm[mNumberPickerAM.getValue()];
			// An even AM index maps the hour with %12, so 12 becomes 0. An odd index adds 12, so
			// 12 stays 12 and 3 becomes 15.
			if (mNumberPickerAM.getValue() % 2 == 0) {
				dateToSearch = year + "-" + monthToPass + "-" + mNumberPickerDate.getValue() + " " + (mNumberPickerHour.getValue() % 12) + ":"
						+ SPL_MINUTES[mNumberPickerMinute.getValue()] + ":00";
			} else {
				dateToSearch = year + "-" + monthToPass + "-" + mNumberPickerDate.getValue() + " " + (mNumberPickerHour.getValue() % 12 + 12) + ":"
						+ SPL_MINUTES[mNumberPickerMinute.getValue()] + ":00";
			}
		}

		if ((isLoadMore) || (!aTime.equalsIgnoreCase("any"))) {
			/**
			 * If onLoadMore is triggered or a specific time is selected, this block is executed
			 */
			if (DateFormat.is24HourFormat(mActivity)) {
				unixTimeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp24(displayDate);
			} else {
				unixTimeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp(displayDate);
			}
		} else {
			/**
			 * If time selected is "any" and onLoadMore is not triggered, this block is executed
			 */
			if (DateFormat.is24HourFormat(mActivity)) {
				unixTimeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp24(displayDate);
			} else {
				unixTimeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp(displayDate);
			}
			/**
			 * Modifying display date according to picker, moving it to next year if it is no longer valid.
			 */
			if (DateFormat.is24HourFormat(mActivity)) {
				if (RalberexAlarmUtils.checkValidAlarm(String.valueOf(unixTimeStamp))) {
					displayDate = year + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue() + ":"
							+ SPL_MINUTES[mNumberPickerMinute.getValue()];
				} else {
					displayDate = (year + 1) + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue()
							+ ":" + SPL_MINUTES[mNumberPickerMinute.getValue()];
				}
			} else {
				if (RalberexAlarmUtils.checkValidAlarm(String.valueOf(unixTimeStamp))) {
					displayDate = year + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue() + ":"
							+ SPL_MINUTES[mNumberPickerMinute.getValue()] + " " + ampm[mNumberPickerAM.getValue()];
				} else {
					displayDate = (year + 1) + "-" + mNumberPickerDate.getValue() + "-" + months[mNumberPickerMonth.getValue()] + " " + mNumberPickerHour.getValue()
							+ ":" + SPL_MINUTES[mNumberPickerMinute.getValue()] + " " + ampm[mNumberPickerAM.getValue()];
				}
			}
			/**
			 * Reformats the date to search from the display date and logs the timestamps.
			 */
			String dateformat;
			// The pattern mirrors the order of displayDate: year, day, month name, hour and
			// minute, plus the marker in 12-hour mode.
			if (!DateFormat.is24HourFormat(mActivity)) {
				dateformat = "yyyy-dd-MMM hh:mm a";
			} else {
				dateformat = "yyyy-dd-MMM HH:mm";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
			try {
				Date date = sdf.parse(displayDate);
				// Re-emits the date as zero-padded year-month-day with a 24-hour clock. For
				// example, day 5 of March at 9:07 PM becomes ...-03-05 21:07, then ":00" is
				// appended.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String sDate = dateFormat.format(date);
				dateToSearch = sDate + ":00";
				LogUtils.infoMsg("long time info actual date : " + (date.getTime() + 1000 * date.getTimezoneOffset()));
				LogUtils.infoMsg("long time info unix date : " + unixTimeStamp + "000");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			/** Unix timestamp with selected time according to picker. */
			if (DateFormat.is24HourFormat(mActivity)) {
				// The timestamp is recomputed from the possibly year-shifted displayDate, so the
				// value sent to the server and the one used by checkAlarms match that date.
				unixTimeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp24(displayDate);
			} else {
				unixTimeStamp = "" + RalberexAlarmUtils.convertDateToTimeStamp(displayDate);
			}
		}

		String searchType = "";
		/*
		 * It checks if on load more is triggered. Also check current page of search list is not first one.
		 */
		String size = "";
		// Paging applies only to load-more when results already exist. The page token comes from
		// the "page" preference and size from the last fetched alarm. An empty token sets
		// isPageCompleted, so no request is sent.
		if (action == 1 && searchAlarmData.size() > 0) {
			RalberexAlarm searchAlarm = searchAlarmData.get(searchAlarmData.size() - 1);
			searchType = SharedPreferencesUtils.readString(mActivity, "page", "");
			if (searchType.length() <= 0) {
				isPageCompleted = true;
			}
			size = searchAlarm.getSize();
		}

		if (!isPageCompleted) {
			/*
			 * Checks if desired action is on load more or not.
			 */
			if (action == -1) {
				// The progress overlay is shown only for a new search.
				showRalberexProgress(rootView);
			}
			isLoadMore = false;
			final String tempdate = dateToSearch;
			// The callback captures finalUnixTimeStamp to filter results against the same
			// threshold that was sent.
			final String finalUnixTimeStamp = unixTimeStamp;
			LogUtils.infoMsg("serach Keys - categoty : " + aCategory + " - content : " + aContent + " - time : " + aTime + " - searchText : " + aSearch
					+ " - availability : " + aAvailable + " - date : " + tempdate);
			mActivity.app.getAlarmServices().searchAlarm(userId, String.valueOf(unixTimeStamp), aCategory, aContent, aTime, aSearch, aAvailable, searchType, size,
					tempdate, new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte aErrorCode, Object aResponseObject) {
							/*
							 * Enabling search icon after successful/unSuccessful call.
							 */
							mSearchAlarmAdapter.mSearchIcon.setEnabled(true);
							dismissRalberexProgress(rootView);
							// With code 100, the response is cast to a list. Action -1 replaces
							// the cached results and action 1 appends to them. Both then filter
							// the whole cache with checkAlarms and sort the filtered copy.
							if (aErrorCode == 100) {
								@SuppressWarnings("unchecked")
								ArrayList<RalberexAlarm> result = (ArrayList<RalberexAlarm>) aResponseObject;
								ArrayList<RalberexAlarm> sortedData;
								switch (action) {
									case -1:
										searchAlarmData.clear();
										searchAlarmData.addAll(0, result);
										mSearchListView.onLoadMoreComplete();
										sortedData = checkAlarms(finalUnixTimeStamp, searchAlarmData, aTime);
										Collections.sort(sortedData, new SortSearchAlarmComparator());
										mSearchAlarmAdapter.setAlarmData(sortedData);
										mSearchAlarmAdapter.notifyDataSetChanged();

										break;

									case 1:
										mSearchListView.onLoadMoreComplete();
										searchAlarmData.addAll(searchAlarmData.size(), result);
										sortedData = checkAlarms(finalUnixTimeStamp, searchAlarmData, aTime);
										Collections.sort(sortedData, new SortSearchAlarmComparator());
										mSearchAlarmAdapter.setAlarmData(sortedData);
										mSearchAlarmAdapter.notifyDataSetChanged();
										break;

									default:
										break;
								}
							} else if (aErrorCode == 101) {
								// With code 101, only a new search clears the list; a load-more
								// leaves the shown results as they are. Any other code opens the
								// error dialog.
								if (action == -1) {
									searchAlarmData.clear();
									mSearchAlarmAdapter.setAlarmData(searchAlarmData);
									mSearchAlarmAdapter.notifyDataSetChanged();
								}
							} else {
								mActivity.showErrorDailog(aErrorCode, aResponseObject);
							}
						}
					}, null);
		} else {
			mSearchListView.onLoadMoreComplete();
		}
		// Reset on every call, so a completed-page state suppresses only a single load-more.
		isPageCompleted = false;
	}

	/**
	 * Builds a new list of the alarms whose next alarm date is at or after a threshold, leaving
	 * the input untouched. With time "any" the threshold is the picker timestamp; otherwise it is
	 * the current time in seconds. For example, with threshold 1000, alarms at 999 and 1000 keep
	 * only 1000. A non-numeric date makes Long.parseLong throw.
	 */
	public ArrayList<RalberexAlarm> checkAlarms(String aTimeStamp, ArrayList<RalberexAlarm> aSearchAlarmData, String aTime) {
		ArrayList<RalberexAlarm> searchAlarms = new ArrayList<>();

		long currentTime;
		if (aTime.equalsIgnoreCase("any")) {
			currentTime = Long.parseLong(aTimeStamp);
		} else {
			currentTime = (System.currentTimeMillis()) / 1000;
		}
		for (int i = 0; i < aSearchAlarmData.size(); i++) {
			RalberexAlarm alarm = aSearchAlarmData.get(i);
			long nextAlarmDate = Long.parseLong(alarm.getNextAlarmDate());
			if (nextAlarmDate >= currentTime) {
				searchAlarms.add(alarm);
			}
		}
		return searchAlarms;
	}

	/**
	 * Inits the picker for alarm creation.
	 * 
	 * @param aAlarmMiliSeconds
	 */
	private void initPickersForAlarmCreate(Date aAlarmMiliSeconds) {
		Calendar c = Calendar.getInstance();
		c.setTime(aAlarmMiliSeconds);
		initPickers(c);
	}

	/**
	 * Inits the pickers with the given date and time.
	 * 
	 * @param calender
	 */

	private void initPickers(Calendar calender) {
		mCalenderMonth = calender.get(Calendar.MONTH);
		// The minute starts one past the current minute. Above 55 the hour is raised by one, so at
		// 10:57 the minute becomes 58 and the hour 11.
		mCalenderMinute = calender.get(Calendar.MINUTE) + 1;
		mCalenderAm = calender.get(Calendar.AM_PM);
		mCalenderDate = calender.get(Calendar.DATE);

		initializeDatePicker(mNumberPickerDate, mCalenderMonth, mCalenderDate);
		initializeMonthPicker(mNumberPickerMonth, mCalenderMonth, mNumberPickerDate);
		if (DateFormat.is24HourFormat(mActivity)) {
			mNumberPickerAM.setVisibility(View.GONE);
			mCalenderHour = calender.get(Calendar.HOUR_OF_DAY);
			if (mCalenderMinute > 55) {
				mCalenderHour++;
			}
			initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
			isFrom24 = true;
			isFrom12 = false;
		} else {
			isFrom24 = false;
			isFrom12 = true;
			// Calendar.HOUR runs 0–11, so noon reads as 0. The bump below can bring 11 up to 12.
			mCalenderHour = calender.get(Calendar.HOUR);
			if (mCalenderMinute > 55) {
				mCalenderHour++;
			}
			initializeHourPicker(mNumberPickerHour, mCalenderHour);
		}
		initializeSocialMinutePicker(mNumberPickerMinute, mCalenderMinute);

		// When the hour has reached 12 through the minute bump, the meridian given to the picker
		// is flipped. For example, 11:58 AM becomes hour 12 with index 1, and PM becomes 0.
		if (mCalenderHour == 12) {
			if (mCalenderAm == Calendar.PM && mCalenderMinute > 55) {
				initializeAmPicker(mNumberPickerAM, 0);
			} else if (mCalenderAm == Calendar.AM && mCalenderMinute > 55) {
				initializeAmPicker(mNumberPickerAM, 1);
			} else {
				initializeAmPicker(mNumberPickerAM, mCalenderAm);
			}
		} else {
			initializeAmPicker(mNumberPickerAM, mCalenderAm);
		}
	}

	/**
	 * Init Listeners of the screen
	 */
	private void initListeners() {
		// Listeners are attached after initPickers, so the initial values do not trigger them.
		mNumberPickerAM.setOnValueChangedListener(onValueChangedListenerAm);
		mNumberPickerMonth.setOnValueChangedListener(onValueChangedListenerMonth);
		mNumberPickerMinute.setOnValueChangedListener(onValueChangedListenerMinute);
		mNumberPickerHour.setOnValueChangedListener(onValueChangedListenerHour);
		mNumberPickerDate.setOnValueChangedListener(onValueChangedListenerDate);
		mDummyLayout.setOnClickListener(this);
		mDummyFrameLayout.setOnClickListener(this);
	}

	/**
	 * On Click Listener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}

	/**
	 * On Resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mSearchAlarmAdapter != null) {
			mSearchAlarmAdapter.notifyDataSetChanged();
		}
		// Converts the stored hour if the clock format changed while the fragment was away. Going
		// from 12-hour to 24-hour, 3 with an odd meridian index becomes 15. Going back, 15 with an
		// odd index becomes 3.
		if (!isFirstTime) {
			if (DateFormat.is24HourFormat(mActivity)) {
				mNumberPickerAM.setVisibility(View.GONE);
				if (isFrom12 && mCalenderAm % 2 == 1) {
					mCalenderHour += 12;
				}
				initializeHourPickerFor24(mNumberPickerHour, mCalenderHour);
				isFrom24 = true;
				isFrom12 = false;
			} else {
				if (isFrom24 && mCalenderAm % 2 == 1 && mCalenderHour > 12) {
					mCalenderHour -= 12;
				}
				mNumberPickerAM.setVisibility(View.VISIBLE);
				initializeHourPicker(mNumberPickerHour, mCalenderHour);
				initializeAmPicker(mNumberPickerAM, mCalenderAm);
				isFrom24 = false;
				isFrom12 = true;
			}
		}
		isFirstTime = false;
		mActivity.showActivity("findcuckuu");
		mActivity.getAds("findcuckuu");
		// Any event held in mEventId is closed before a new page event is created.
		mActivity.closeEvent(mEventId);
		mActivity.createPageEvent("Search_Cuckuus");
	}

	/**
	 * On Pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The same event is closed when the fragment pauses.
		mActivity.closeEvent(mEventId);
	}

	/**
	 * On Destroy View.
	 */
	@Override
	public void onDestroyView() {
		if (mActivity.app != null) {
			// Clears the search result list kept by the alarm services when the view is torn down,
			// if the app is still available.
			mActivity.app.getAlarmServices().getSearchAlarmData().clear();
		}
		super.onDestroyView();
	}

	/**
	 * Search header fields.
	 */
	public class SearchHeaderOptions {
		private boolean headerVisible = false;
		private String contentType = "any";
		private String category = "any";
		private String time = "any";
		private String avaialability = "any";
		private String searhText = "";

		public boolean isHeaderVisible() {
			return headerVisible;
		}

		public void setHeaderVisible(boolean aVisible) {
			headerVisible = aVisible;
		}

		public String getContent() {
			return contentType;
		}

		public void setContent(String content) {
			contentType = content;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String cat) {
			category = cat;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String aTime) {
			// The dummy layout over the pickers is shown only when a specific time is selected. A
			// null time throws here.
			if (!aTime.equalsIgnoreCase("any")) {
				mDummyLayout.setVisibility(View.VISIBLE);
			} else {
				mDummyLayout.setVisibility(View.GONE);
			}
			time = aTime;
		}

		public String getAvaialability() {
			return avaialability;
		}

		public void setAvaialability(String avaialable) {
			avaialability = avaialable;
		}

		public String getSearhText() {
			return searhText;
		}

		public void setSearhText(String searhText) {
			this.searhText = searhText;
		}
	}

	/**
	 * Callback the adapter uses to request a new search with the chosen filters; initObjects
	 * implements it.
	 */
	public interface IAlarmSearchListener {

		public void searchAlarm(String aCategoryText, String aContentText, String aTimeText, String aSearchText, String aAvailabityText);

	}
}
