/*
 * Shows and edits the signed-in user's profile (name, email, birthday, gender, city, country and
 * an optional password change) and sends the edits to the user service. onCreateView builds the
 * view once and runs initViews, initializePickers, initListeners and initObjects in that order,
 * because each later step uses the views found by initViews; initObjects fills the form from the
 * cached profile or fetches it first. Day, month and year pickers write into the shared day, month
 * and year fields and rebuild the birthday text. A country picker is loaded from a list delivered
 * by callback and narrowed by a prefix Filter as the user types. Holding the save bar runs
 * validateInput and then updateAccountInfo, whose service callback reports the result.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.SlideTutorialActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.InputValidation;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as its own click listener for the field views, and as a touch listener that closes the
 * picker panels when a text field or a password row is touched.
 */
public class AccountSettingsFragment extends BaseHomeFragment implements OnClickListener, OnTouchListener {

	private RelativeLayout rootView = null, mHoldLayout = null;
	private TextView mBirthday = null, mGender = null, mDeleteAccount = null;
	private EditText mName = null, mEmail = null, mCity = null, mCountry = null;
	public NumberPicker mDatePicker = null, mMonthPicker = null, mYearPicker = null, mCountryPicker = null;
	/**
	 * mChangePwdLayout is the tappable password row with the masked text, and
	 * mChangePasswordLayout is the panel it opens, holding the three password fields.
	 */
	public RelativeLayout mChangePwdLayout = null, mDatePickerLayout = null, mCountryPickerLayout = null,
			mChangePasswordLayout = null;
	public RelativeLayout mNameLayout = null, mCountryLayout = null, mEmailLayout = null, mCityLayout = null,
			mGenderLayout = null, mBirthDayLayout = null, mOldPassLayout = null, mNewPassLayout = null,
			mConfirmPassLayout = null;
	private EditText mOldPwd = null, mNewPwd = null, mConfirmNewPwd = null;
	private TextView mChangePwdText, mCountryText;
	private String[] mGenderArray = null, mMonthArray = null, mCountryArray = null;
	/**
	 * Birthday parts shared by the pickers, setData and initializeDatePicker. The month is
	 * zero-based (0 to 11), and -1 means not set yet, so initializeMonthPicker and
	 * initializeDatePicker replace -1 with today's month and day.
	 */
	private int month = -1;
	private int day = -1, year = -1;
	/**
	 * Country picked by the last picker scroll. initializeCountryPicker resets it to the first
	 * entry, and getFinalCountry copies it to the label when the label and the typed text differ.
	 */
	private String countryValue = "";
	private KeyListener mETKeyListener = null;
	private CountryFilter countryFilter = null;
	/**
	 * Labels currently loaded in the country picker. After filtering these can be a subset of
	 * mCountryArray, and the array stays empty until the country list arrives.
	 */
	private String[] countries = {};
	private FrameLayout mDummyFrameLayout = null;
	/**
	 * Gender key that onClickGenderLayout cycles and the save sends. It is seeded from the
	 * "gender" preference and replaced by the profile's value when the profile has one.
	 */
	private String selectedGender = "";
	/**
	 * Set once setData has filled the form; onBackPressed warns about an empty name only after
	 * that.
	 */
	private boolean isDataSettoUi = false;
	String accountType = "";
	private EditText mCountryDummy;
	private View mChageViewHeight;
	private View mBirthdayHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mResources = getActivity().getResources();
		// The inflated view is kept across calls, so the setup below runs only on the first call.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_account_settings, container, false);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// Read before the views are set up, so a stored gender is in place even when the
			// profile has none.
			selectedGender = SharedPreferencesUtils.readString(mActivity, "gender", "");
			initViews(rootView);
			initializePickers();
			initListeners();
			initObjects();
		} else {
			// A reused view must be detached from its old parent first, because an Android View
			// can have only one parent.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setTargetFragment(null, -1);
	}

	private void initViews(View rootView) {
		// Month labels from RalberexAlarmUtils are shown by the month picker in place of the
		// values 0 to 11.
		mMonthArray = RalberexAlarmUtils.getMonths();
		mGenderArray = mResources.getStringArray(R.array.gender_settings);

		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mHoldText = (TextView) rootView.findViewById(R.id.save);
		mHoldText.setText(mActivity.getString(R.string.hold_here_to_save));
		mHoldLayout = (RelativeLayout) rootView.findViewById(R.id.hold_to_save);
		mTitleText.setText(mActivity.getString(R.string.account_settings));
		mName = (EditText) rootView.findViewById(R.id.name_et);
		mEmail = (EditText) rootView.findViewById(R.id.email_et);
		mEmailLayout = (RelativeLayout) rootView.findViewById(R.id.email_layout);
		mChageViewHeight = (View) rootView.findViewById(R.id.change_view_height);
		mBirthdayHeight = (View) rootView.findViewById(R.id.birthday_view_height);
		mChangePwdLayout = (RelativeLayout) rootView.findViewById(R.id.change_pass_layout);
		mChangePwdText = (TextView) rootView.findViewById(R.id.change_pass_et);
		// The password row shows a fixed mask, never the real password.
		mChangePwdText.setText("******");
		mBirthday = (TextView) rootView.findViewById(R.id.birthday_et);
		mGender = (TextView) rootView.findViewById(R.id.gender_et);
		mCountry = (EditText) rootView.findViewById(R.id.country_et);
		mCountryDummy = (EditText) rootView.findViewById(R.id.country_dummy);
		mCountryText = (TextView) rootView.findViewById(R.id.country_tv);
		mCountryText.setOnClickListener(this);
		mCity = (EditText) rootView.findViewById(R.id.city_et);
		mDeleteAccount = (TextView) rootView.findViewById(R.id.delete_account);
		mOldPwd = (EditText) rootView.findViewById(R.id.old_pass_et);
		mNewPwd = (EditText) rootView.findViewById(R.id.new_pass_et);
		mConfirmNewPwd = (EditText) rootView.findViewById(R.id.confirm_pass_et);

		mDatePickerLayout = (RelativeLayout) rootView.findViewById(R.id.datepicker_layout);
		mCountryPickerLayout = (RelativeLayout) rootView.findViewById(R.id.countrypicker_layout);
		mChangePasswordLayout = (RelativeLayout) rootView.findViewById(R.id.change_pass_fields);

		mDatePicker = (NumberPicker) rootView.findViewById(R.id.datePicker);
		mMonthPicker = (NumberPicker) rootView.findViewById(R.id.monthPicker);
		mYearPicker = (NumberPicker) rootView.findViewById(R.id.yearPicker);
		mCountryPicker = (NumberPicker) rootView.findViewById(R.id.countryPicker);

		mNameLayout = (RelativeLayout) rootView.findViewById(R.id.name_layout);
		mCountryLayout = (RelativeLayout) rootView.findViewById(R.id.country_layout);
		mCityLayout = (RelativeLayout) rootView.findViewById(R.id.city_layout);
		mGenderLayout = (RelativeLayout) rootView.findViewById(R.id.gender_layout);
		mBirthDayLayout = (RelativeLayout) rootView.findViewById(R.id.birthday_layout);
		mOldPassLayout = (RelativeLayout) rootView.findViewById(R.id.old_layout);
		mNewPassLayout = (RelativeLayout) rootView.findViewById(R.id.new_layout);
		mConfirmPassLayout = (RelativeLayout) rootView.findViewById(R.id.confirm_layout);
		mScrollView = (ScrollView) rootView.findViewById(R.id.content_layout);
		mDummyFrameLayout = (FrameLayout) rootView.findViewById(R.id.dummyFrame);

		// mSave and mHoldLayout are the same view, and so are mSaveText and mHoldText. The save
		// label set last below therefore replaces the hold label set earlier.
		mSave = (RelativeLayout) rootView.findViewById(R.id.hold_to_save);
		mSaveText = (TextView) rootView.findViewById(R.id.save);
		mSaveProgressBar = (ProgressBar) rootView.findViewById(R.id.hold_save_progress_bar);

		mSaveText.setText(getResources().getString(R.string.save));
		mETKeyListener = mCountry.getKeyListener();
	}

	private void initializePickers() {

		// Month goes first because initializeDatePicker reads month to choose the number of days.
		initializeMonthPicker(mMonthPicker);
		initializeDatePicker(mDatePicker);
		initializeYearPicker(mYearPicker);
		// The country list arrives through a callback, and the filter and the country picker are
		// created only then. Until then countries stays empty, and the text watcher skips
		// filtering because countryFilter is null.
		mActivity.getCountryList(new BaseActivity.CountryListListener() {

			@Override
			public void resultSet(String[] values) {
				countryFilter = new CountryFilter();
				mCountryArray = values;
				initializeCountryPicker(mCountryPicker, mCountryArray);
			}
		});

		// Touching a text field or the password rows closes both picker panels through onTouch.
		mName.setOnTouchListener(this);
		mEmail.setOnTouchListener(this);
		mCity.setOnTouchListener(this);
		mChangePasswordLayout.setOnTouchListener(this);
		mChangePwdLayout.setOnTouchListener(this);
	}

	/**
	 * Loads a country array into the picker and selects the first entry, or the one already typed
	 * in the field. On each scroll it stores the chosen name in countryValue and shows it in the
	 * label through getCountry. It is called with the full list and again with filtered subsets
	 * from CountryFilter.
	 */
	private void initializeCountryPicker(NumberPicker mCountryPicker, final String[] countries) {
		this.countries = countries;
		// Labels are cleared before the range changes and reattached after it, so old labels are
		// never paired with the new range. With 5 countries the range becomes 0 to 4.
		mCountryPicker.setDisplayedValues(null);
		mCountryPicker.setMaxValue(countries.length - 1);
		mCountryPicker.setValue(0);
		mCountryPicker.setMinValue(0);
		mCountryPicker.setDisplayedValues(countries);
		// The wheel cannot take focus or typed input. A tap on its centre text goes to
		// pickerClickListener, and a touch on its input text goes to pickerValueTouchListener.
		mCountryPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mCountryPicker.setFocusable(false);
		mCountryPicker.setOnTextClickListener(pickerClickListener);
		mCountryPicker.setWrapSelectorWheel(false);
		mCountryPicker.setFocusableInTouchMode(false);
		mCountryPicker.getmInputText().setOnTouchListener(pickerValueTouchListener);
		// countryValue starts at the first entry, whichever entry the lines below select.
		countryValue = countries[0];
		LogUtils.infoMsg("changed the country  " + mCountryPicker.getmInputText().getText().toString());
		// point the picker at the country already entered instead of the first one
		if (mCountry.getText().toString().trim().length() > 0) {
			// indexOf needs an exact, case-sensitive match with the text in the field.
			int index = Arrays.asList(countries).indexOf(mCountry.getText().toString());
			mCountryPicker.setValue(index);
		}
		mCountryPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				// Once the user scrolls, the watcher is dropped. Later setText calls on mCountry,
				// such as the one in onTouch, then do not run the filter and rebuild this picker;
				// focusChangedListener adds the watcher back.
				mCountry.removeTextChangedListener(countryTextWatcher);
				countryValue = countries[newVal];

				getCountry(countries);
			}
		});

	}

	private void initializeYearPicker(NumberPicker yearPicker) {

		Calendar calendar = Calendar.getInstance();

		// If the current year is Y, the picker spans Y-90 to Y-13 (78 values) and starts at Y-13.
		int maxYear = calendar.get(Calendar.YEAR) - 13;

		yearPicker.setMaxValue(maxYear);

		yearPicker.setMinValue(calendar.get(Calendar.YEAR) - 90);
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setFocusable(false);
		yearPicker.setFocusableInTouchMode(false);
		yearPicker.setValue(maxYear);
		yearPicker.setOnTextClickListener(pickerClickListener);
		// A year change rebuilds the day range, because the length of February depends on the
		// year, and then refreshes the birthday text.
		yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				year = newVal;
				initializeDatePicker(mDatePicker);
				getBirthDay();

			}
		});

	}

	private void initializeMonthPicker(NumberPicker monthPicker) {

		// Values 0 to 11 follow Calendar.MONTH, and the picker starts on the current month.
		monthPicker.setMaxValue(11);
		monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monthPicker.setFocusable(false);
		monthPicker.setFocusableInTouchMode(false);
		monthPicker.setOnTextClickListener(pickerClickListener);
		monthPicker.setMinValue(0);
		month = Calendar.getInstance().get(Calendar.MONTH);
		monthPicker.setValue(month);
		monthPicker.setDisplayedValues(mMonthArray);
		// A month change re-limits the day picker and refreshes the birthday text.
		monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				month = newVal;
				initializeDatePicker(mDatePicker);
				getBirthDay();

			}
		});

	}

	/**
	 * Sets the day range for the current month and year, clamps day to that range and selects it.
	 * Runs at startup and after every month or year change.
	 */
	private void initializeDatePicker(NumberPicker datePicker) {

		// Month 1 is February, and it gets 29 days when year divides by 4. Year 1996 gives 29 and
		// 1997 gives 28; while year is still -1, Java gives -1 % 4 == -1, so February gets 28.
		boolean isLeapYears = (month == 1 & year % 4 == 0);
		if (isLeapYears) {
			datePicker.setMinValue(1);
			datePicker.setMaxValue(29);
		} else if (month == 1) {
			datePicker.setMinValue(1);
			datePicker.setMaxValue(28);
		} else if (month == 0 || month == 2 || month == 4 || month == 6 || month == 7 || month == 9 || month == 11) {
			datePicker.setMaxValue(31);
			datePicker.setMinValue(1);
		} else {
			datePicker.setMaxValue(30);
			datePicker.setMinValue(1);
		}

		if (day == -1) {
			day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		}
		// Clamps a day that was valid in the old month: day 31 moved to a 30-day month becomes 30.
		if (day > datePicker.getMaxValue()) {
			day = datePicker.getMaxValue();
		}

		// The listener is replaced on every call. Each one stores the new day and rebuilds the
		// birthday text.
		datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				day = newVal;
				getBirthDay();
			}
		});

		datePicker.setValue(day);
		datePicker.setOnTextClickListener(pickerClickListener);
		datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.setFocusable(false);
		datePicker.setFocusableInTouchMode(false);

	}

	private void initListeners() {
		mBirthday.setOnClickListener(this);
		mGender.setOnClickListener(this);
		mCountry.setOnClickListener(this);
		mChangePwdLayout.setOnClickListener(this);
		mChangePwdText.setOnClickListener(this);
		mDeleteAccount.setOnClickListener(this);
		// The country field gets focus handling and the filtering text watcher. Clicks on the
		// outer row layouts go to inputClickListener, which focuses the matching field or opens a
		// picker.
		mCountry.setOnFocusChangeListener(focusChangedListener);
		mCountry.addTextChangedListener(countryTextWatcher);
		mCountry.setOnClickListener(this);
		mNameLayout.setOnClickListener(inputClickListener);
		mCountryLayout.setOnClickListener(inputClickListener);
		mEmailLayout.setOnClickListener(inputClickListener);
		mCityLayout.setOnClickListener(inputClickListener);
		mGenderLayout.setOnClickListener(inputClickListener);
		mBirthDayLayout.setOnClickListener(inputClickListener);
		mOldPassLayout.setOnClickListener(inputClickListener);
		mNewPassLayout.setOnClickListener(inputClickListener);
		mConfirmPassLayout.setOnClickListener(inputClickListener);
		// The save bar only starts the hold animation; the update runs from mProgressFillCallback
		// once the animation completes.
		mSave.setOnClickListener(saveClickListener);
		// The frame shown during requests also sends its clicks to onClick, where no case matches
		// it.
		mDummyFrameLayout.setOnClickListener(this);
	}

	private void initObjects() {

		// A cached profile with a non-empty name is shown at once. Otherwise the profile is
		// fetched and shown from the callback.
		RalberexUser userProfileData = mActivity.app.getUserServices().getLoggedUserPofileData();
		if (userProfileData.getName() == null || userProfileData.getName().isEmpty()) {
			getProfileData();
		} else {
			setData(userProfileData);
		}

	}

	/**
	 * Copies a profile into the form and the picker state. Called from initObjects or after the
	 * fetch in getProfileData.
	 */
	private void setData(RalberexUser userProfileData) {

		LogUtils.infoMsg("Email=>" + userProfileData.getEmail() + " " + userProfileData.getUserName());
		isDataSettoUi = true;
		// The three external account types hide the change-password row and the birthday spacer.
		// Other types show those two, plus the email row and its spacer.
		if (userProfileData.getAccountType().equalsIgnoreCase("facebook")
				|| userProfileData.getAccountType().equalsIgnoreCase("google")
				|| userProfileData.getAccountType().equalsIgnoreCase("twitter")) {
			mChangePwdLayout.setVisibility(View.GONE);
			mBirthdayHeight.setVisibility(View.GONE);
		} else {
			mChangePwdLayout.setVisibility(View.VISIBLE);
			mEmailLayout.setVisibility(View.VISIBLE);
			mChageViewHeight.setVisibility(View.VISIBLE);
			mBirthdayHeight.setVisibility(View.VISIBLE);
		}

		mName.setText(userProfileData.getName());
		accountType = userProfileData.getAccountType();
		// For account type "ralberex" the email field shows the user name. Other types show the
		// email, and a null email is replaced by an empty string on the profile object itself.
		if (accountType.equals("ralberex")) {
			mEmail.setText(userProfileData.getUserName());
		} else {
			if (userProfileData.getEmail() == null) {
				userProfileData.setEmail("");
			}
			mEmail.setText(userProfileData.getEmail());
		}

		if (userProfileData.getDob() != null && userProfileData.getDob().length() > 0) {
			mBirthday.setText(userProfileData.getDob());
			// The birthday is split as day/month/year, and the month is stored zero-based for the
			// picker, so a middle part of 4 becomes month 3.
			String[] dateObjects = userProfileData.getDob().split("/");
			day = Integer.parseInt(dateObjects[0]);
			month = Integer.parseInt(dateObjects[1]) - 1;
			year = Integer.parseInt(dateObjects[2]);
			mMonthPicker.setValue(month);
			mDatePicker.setValue(day);
			mYearPicker.setValue(year);
		} else {
			isAlertNeeded = true;
		}
		if (userProfileData.getGender() != null && userProfileData.getGender().length() > 0) {
			selectedGender = userProfileData.getGender();
			getGender();
		} else {
			isAlertNeeded = true;
		}
		if (userProfileData.getCity() != null && userProfileData.getCity().length() > 0) {
			mCity.setText(userProfileData.getCity());
		} else {
			isAlertNeeded = true;
		}

		if (userProfileData.getCountry() != null && userProfileData.getCountry().length() > 0) {
			mCountry.setText(userProfileData.getCountry());
			mCountryText.setText(userProfileData.getCountry());
		} else {
			isAlertNeeded = true;
		}
		if (isAlertNeeded) {
		}
	}

	private void getProfileData() {
		// The same stored userId is passed as both arguments.
		String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");

		// Progress and the blocking frame stay up until the callback. The callback fills the form
		// from the service's cached profile whatever errorCode it receives.
		showRalberexProgress(rootView);
		mDummyFrameLayout.setVisibility(View.VISIBLE);
		mActivity.app.getUserServices().getProfileData(userId, userId, new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {

				dismissRalberexProgress(rootView);
				mDummyFrameLayout.setVisibility(View.GONE);
				setData(mActivity.app.getUserServices().getLoggedUserPofileData());
			}
		});

	}

	public void countyPickerViewStatus(int status) {

		mCountryPickerLayout.setVisibility(status);

	}

	/**
	 * Last panel toggled by onClickViewLayout, kept so it can be closed when another panel opens.
	 */
	protected RelativeLayout mPreviousLayout = null;

	/**
	 * Toggles a panel and closes the previously toggled one if it is still shown, so only the
	 * newest stays open. The password panel swaps with the masked row: opening it hides the mask,
	 * and closing it shows the mask and empties all three fields. For example, opening the date
	 * panel while the password panel is open hides and clears the password panel.
	 */
	public void onClickViewLayout(RelativeLayout mcurrentLayout) {
		KeyBoardUtils.hideKeyBoard(getActivity());
		if (mcurrentLayout.getVisibility() == View.VISIBLE) {

			if (mcurrentLayout == mChangePasswordLayout) {
				mChangePwdText.setVisibility(View.VISIBLE);
				clearText();
			}
			mcurrentLayout.setVisibility(View.GONE);

		} else {
			mcurrentLayout.setVisibility(View.VISIBLE);
			if (mcurrentLayout == mChangePasswordLayout) {
				mChangePwdText.setVisibility(View.GONE);
			}
		}
		// Views do not override equals, so this compares identity, and toggling the same panel
		// twice only flips it. isShown is true only when the view and every one of its parents are
		// visible.
		if (mPreviousLayout != null && mPreviousLayout.isShown() && !(mPreviousLayout.equals(mcurrentLayout))) {

			if (mPreviousLayout == mChangePasswordLayout) {
				mChangePwdText.setVisibility(View.VISIBLE);
				clearText();
			}
			mPreviousLayout.setVisibility(View.GONE);
		}
		mPreviousLayout = mcurrentLayout;

	}

	public void clearText() {

		mOldPwd.setText("");
		mNewPwd.setText("");
		mConfirmNewPwd.setText("");
	}

	/**
	 * Each tap cycles the gender: "male" becomes "female", and any other value, including
	 * "select", an empty string or "female", becomes "male".
	 */
	public void onClickGenderLayout() {
		KeyBoardUtils.hideKeyBoard(getActivity());

		switch (selectedGender) {
		case "select":
			selectedGender = "male";
			break;
		case "male":
			selectedGender = "female";
			break;
		case "female":
			selectedGender = "male";
			break;
		default:
			selectedGender = "male";
			break;
		}

		getGender();
	}

	private void getGender() {
		// The comparison ignores case. Male shows the first label of gender_settings, and every
		// other value shows the second.
		if (selectedGender.equalsIgnoreCase("male")) {
			mGender.setText(mGenderArray[0]);
		} else {
			mGender.setText(mGenderArray[1]);
		}

	}

	private RelativeLayout mSave;
	private TextView mSaveText, mHoldText;

	private ProgressBar mSaveProgressBar;
	private TextView mTitleText;
	private Resources mResources;
	private ScrollView mScrollView;

	/**
	 * Shows the picker's current entry in the label and hides the edit field. The array passed in
	 * must be the one the picker holds, or the index picks the wrong name.
	 */
	private void getCountry(String[] countries) {
		mCountryText.setVisibility(View.VISIBLE);
		String country = countries[mCountryPicker.getValue()];
		mCountryText.setText(country);
		mCountry.setVisibility(View.GONE);
	}

	/**
	 * Called by validateInput before its checks. If the label differs from the typed text,
	 * ignoring case, the label takes countryValue, the last scrolled or first-loaded entry. A
	 * label "x" with typed text "X" keeps the label.
	 */
	private void getFinalCountry() {
		mCountryText.setVisibility(View.VISIBLE);
		mCountry.setVisibility(View.GONE);

		if (!mCountryText.getText().toString().equalsIgnoreCase(mCountry.getText().toString())) {
			mCountryText.setText(countryValue);

		}

	}

	/**
	 * Last formatted birthday in zero-padded dd/MM/yyyy, also written to mBirthday.
	 */
	private String birthDay;

	/**
	 * Builds the birthday from the three pickers, padding the day and the one-based month to two
	 * digits. Day 5 with month value 10 gives "05/11/" followed by the year, which matches the
	 * format isBirthdayValid parses.
	 */
	private void getBirthDay() {

		// if month is 1 to 9 and day is 1 to 9
		if ((mMonthPicker.getValue() + 1 < 10) && mDatePicker.getValue() < 10) {
			birthDay = "0" + mDatePicker.getValue() + "/0" + (mMonthPicker.getValue() + 1) + "/" + mYearPicker.getValue();
		}
		// if month is 1 to 9 and day is 10 to 31
		else if ((mMonthPicker.getValue() + 1 < 10) && mDatePicker.getValue() >= 10) {
			birthDay = mDatePicker.getValue() + "/0" + (mMonthPicker.getValue() + 1) + "/" + mYearPicker.getValue();
		}
		// if month is 10 to 12 and day is 1 to 9
		else if ((mMonthPicker.getValue() + 1 >= 10) && mDatePicker.getValue() < 10) {
			birthDay = "0" + mDatePicker.getValue() + "/" + (mMonthPicker.getValue() + 1) + "/" + mYearPicker.getValue();
		} else {
			birthDay = mDatePicker.getValue() + "/" + (mMonthPicker.getValue() + 1) + "/" + mYearPicker.getValue();
		}
		mBirthday.setText(birthDay);
	}

	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
		// Asks each date picker to redraw its input text on every resume.
		mYearPicker.updateInputTextView();
		mDatePicker.updateInputTextView();
		mMonthPicker.updateInputTextView();
		// Closes any open event before logging the screen event; onPause closes it too.
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("My_Account_Settings");
		mActivity.createPageEvent("My_Account_Settings");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("My_Account_Settings");
	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	}

	/**
	 * Handles taps on a picker's centre text. The three date pickers toggle the date panel, hide
	 * the country panel and refresh the birthday. The country picker toggles the country panel in
	 * the same way as the country row.
	 */
	protected NumberPicker.OnTextClickListener pickerClickListener = new NumberPicker.OnTextClickListener() {
		@Override
		public void onClickInputText(NumberPicker picker) {
			int pickerid = picker.getId();

			switch (pickerid) {
			case R.id.monthPicker:
			case R.id.datePicker:
			case R.id.yearPicker:

				onClickViewLayout(mDatePickerLayout);
				if (mCountryPickerLayout.getVisibility() == View.VISIBLE)
					mCountryPickerLayout.setVisibility(View.GONE);
				getBirthDay();
				break;
			case R.id.countryPicker:

				if (mCountryPickerLayout.getVisibility() == View.VISIBLE) {
					getCountry(countries);
					mCountryPickerLayout.setVisibility(View.GONE);
				} else {
					// Opening the country panel swaps the label for the editable field, seeded
					// with the label text. Focus is requested in a posted Runnable, so it runs on
					// a later pass of the UI thread, after these visibility changes.
					mCountryPickerLayout.setVisibility(View.VISIBLE);
					mCountry.setText(mCountryText.getText());
					mCountry.setVisibility(View.VISIBLE);
					mCountryPickerLayout.post(new Runnable() {

						@Override
						public void run() {
							editTextRequstFocus(mCountry);

						}
					});

					mCountryText.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * A touch on the country picker's input text picks the entry shown there: the panel closes,
	 * the field gets that name and the keyboard hides. Returning true consumes the touch, so the
	 * picker does not handle it as well.
	 */
	private OnTouchListener pickerValueTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogUtils.infoMsg("called on touch");
			mCountryPickerLayout.setVisibility(View.GONE);
			mCountry.clearFocus();
			mCountry.setText(countries[mCountryPicker.getValue()]);
			hideSoftKeyBoard();
			return true;
		}
	};

	/**
	 * Routes a click on an outer row to its control. Text rows focus their field and show the
	 * keyboard, the birthday row toggles the date panel, the gender row cycles the gender, and the
	 * country row toggles the country panel.
	 */
	private OnClickListener inputClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.name_layout:

				editTextRequstFocus(mName);
				break;

			case R.id.email_layout:
				editTextRequstFocus(mEmail);
				break;

			case R.id.birthday_layout:
				onClickViewLayout(mDatePickerLayout);
				getBirthDay();
				break;

			case R.id.gender_layout:
				onClickGenderLayout();
				break;

			case R.id.country_layout:

				if (mCountryPickerLayout.getVisibility() == View.VISIBLE) {
					getCountry(countries);
					mCountryPickerLayout.setVisibility(View.GONE);
				} else {
					mCountryPickerLayout.setVisibility(View.VISIBLE);
					mCountry.setText(mCountryText.getText());
					mCountry.setVisibility(View.VISIBLE);
					mCountryPickerLayout.post(new Runnable() {

						@Override
						public void run() {
							editTextRequstFocus(mCountry);

						}
					});
					mCountryText.setVisibility(View.GONE);
				}
				break;
			case R.id.city_layout:
				editTextRequstFocus(mCity);
				break;

			case R.id.old_layout:
				editTextRequstFocus(mOldPwd);
				break;

			case R.id.new_layout:
				editTextRequstFocus(mNewPwd);
				break;

			case R.id.confirm_layout:
				editTextRequstFocus(mConfirmNewPwd);
				break;
			}

		}
	};
	protected String mEventId = "";
	private boolean isAlertNeeded = false;
	/**
	 * Each edit of the country field runs CountryFilter on the new text, once the country list has
	 * arrived; the filter then rebuilds the picker with the matches.
	 */
	protected TextWatcher countryTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if (countryFilter != null) {
				countryFilter.filter(s);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Focus on the country field re-attaches the watcher that the picker's scroll listener
	 * removes, and losing focus detaches it. In both cases the country panel is opened if it is
	 * gone.
	 */
	private OnFocusChangeListener focusChangedListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			if (hasFocus) {
				mCountryPicker.requestFocus();
				editTextRequstFocus(mCountry);
				editText.addTextChangedListener(countryTextWatcher);
			} else {
				editText.removeTextChangedListener(countryTextWatcher);
			}

			if (mCountryPickerLayout.getVisibility() == View.GONE) {
				mCountryPickerLayout.setVisibility(View.VISIBLE);
				mCountryPickerLayout.post(new Runnable() {

					@Override
					public void run() {
						editTextRequstFocus(mCountry);

					}
				});

			}

		}
	};

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AnimUtils.updateSaveProgressBar(mSaveProgressBar, mProgressFillCallback);
		}
	};

	/**
	 * Called by AnimUtils when the save bar fills; this is the only path into updateAccountInfo.
	 */
	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {
		@Override
		public void onProgressComplete() {
			updateAccountInfo();
		}
	};

	/**
	 * Validates the form and, when it is valid, sends a profile built from the fields to
	 * updateProfile, blocking the screen until the callback. The activity event and the ad request
	 * run whether or not validation passes.
	 */
	private void updateAccountInfo() {
		boolean valid = validateInput();
		mActivity.showActivity("accountSettingsSave");
		mActivity.getAds("accountSettingsSave");
		if (valid) {
			showRalberexProgress(rootView);
			mDummyFrameLayout.setVisibility(View.VISIBLE);
			String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
			final RalberexUser ralberexUser = new RalberexUser();
			// The name is stored trimmed and lower-cased, and the email text fills both the email
			// and the user name.
			ralberexUser.setName(mName.getText().toString().trim().toLowerCase());
			ralberexUser.setEmail(mEmail.getText().toString().trim());
			ralberexUser.setUserName(mEmail.getText().toString().trim());
			ralberexUser.setDob(mBirthday.getText().toString().trim());
			if (selectedGender.length() > 0)
				ralberexUser.setGender(selectedGender);
			ralberexUser.setCity(mCity.getText().toString().trim());
			// The country comes from the label, which validateInput has just settled through
			// getFinalCountry.
			ralberexUser.setCountry(mCountryText.getText().toString().trim());
			// The account type is taken from the cached profile, not from the form.
			ralberexUser.setAccountType(mActivity.app.getUserServices().getLoggedUserPofileData().getAccountType());
			// Passwords are sent as typed. Closing the password panel through onClickViewLayout
			// empties them.
			String oldPwd = mOldPwd.getText().toString();
			String newPwd = mNewPwd.getText().toString();
			mActivity.app.getUserServices().updateProfile(userId, ralberexUser, oldPwd, newPwd,
					new RalberexServices.IServiceCallBack() {

				@Override
				public void jobDone(byte errorCode, Object object) {

					dismissRalberexProgress(rootView);
					mDummyFrameLayout.setVisibility(View.GONE);
					// On errorCode 100 the new name is stored, an analytics event is sent, the
					// user details are pushed to the QuadaVan instance if one exists, and the
					// target fragment is told "myprofile". Any other code shows the message
					// carried in object.
					if (errorCode == 100) {
						SharedPreferencesUtils.writeString(mActivity, "name", ralberexUser.getName());

						HashMap<String, Object> data = new HashMap<>();
						data.put("AccountSettings", "Updated");
						mActivity.createCustomEvents(data, "Account_Settings");
						Bundle userInfo = new Bundle();
						userInfo.putString("firstName", ralberexUser.getName());
						if (ralberexUser.getAccountType().equalsIgnoreCase("ralberex")) {
							userInfo.putString("email", ralberexUser.getUserName());
						} else {
							if (!TextUtils.isEmpty(ralberexUser.getEmail())) {
								userInfo.putString("email", ralberexUser.getEmail());
							}
						}
						// The dd/MM/yyyy text gives day, one-based month and year as ints;
						// "05/11/..." gives day 5 and month 11.
						String[] dateString = ralberexUser.getDob().split("/");
						if (dateString.length > 0) {
							userInfo.putInt("day", Integer.parseInt(dateString[0]));
							userInfo.putInt("month", Integer.parseInt(dateString[1]));
							userInfo.putInt("year", Integer.parseInt(dateString[2]));
						}
						// "female" maps to 2, and every other value, including "male", maps to 1.
						if (ralberexUser.getGender().equals("female")) {
							userInfo.putInt("gender", 2);
						} else {
							userInfo.putInt("gender", 1);
						}
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("Country", ralberexUser.getCountry());
						hashMap.put("City", ralberexUser.getCity());
						userInfo.putSerializable("others", hashMap);
						if (QuadaVan.getBKInstance() != null) {
							QuadaVan.getBKInstance().setUserInfoBundle(userInfo, new BKUserInfoCallback() {

								@Override
								public void onUserInfoUploaded(boolean status) {
									if (status) {
										BKUtilLogger.showErrorLog("bk_test", "userInfo======= uploaded");
									}
								}
							});
						}

						notifyTargetFragment(0, "myprofile", null);
					} else if (errorCode == 101) {
						mActivity.showInfoAlert(object.toString(), 0, RalberexConstants.OK, null);

					} else {
						mActivity.showInfoAlert(object.toString(), 0, RalberexConstants.OK, null);
					}
				}
			});
		}
	}

	/**
	 * Runs the checks in order, shows the alert of the first one that fails, and returns true only
	 * when all pass. The order is: required fields filled, email format while the email row is
	 * shown, age of at least 13, country in the full list, then the password rules only while the
	 * password panel is open.
	 */
	public boolean validateInput() {
		String name = mName.getText().toString().trim();
		String email = mEmail.getText().toString().trim();
		mGender.getText().toString().trim();
		String birthday = mBirthday.getText().toString().trim();
		String oldpwd = mOldPwd.getText().toString().trim();
		String pwd = mNewPwd.getText().toString().trim();
		String conPwd = mConfirmNewPwd.getText().toString().trim();

		// Settles the country label before it is checked below.
		getFinalCountry();

		if (email.isEmpty() || email.length() <= 0 || name.isEmpty() || name.length() <= 0 || birthday.isEmpty()
				|| birthday.length() <= 0 || mCountryText.getText().toString().trim().length() <= 0
				|| mCity.getText().toString().trim().length() <= 0) {
			mActivity.showInfoAlert(getString(R.string.enter_all_details), 0, RalberexConstants.OK, null);
		} else if (!InputValidation.checkEmail(email) && mEmail.isShown()) {
			mActivity.showInfoAlert(getString(R.string.invalid_email), 0, RalberexConstants.OK, null);
		} else if (!isBirthdayValid()) {
			mActivity.showInfoAlert(getString(R.string.invalid_birthday), 0, RalberexConstants.OK, null);
		} else if (!Arrays.asList(mCountryArray).contains(mCountryText.getText().toString().toLowerCase())) {
			mActivity.showInfoAlert(getString(R.string.valid_country), 0, RalberexConstants.OK, null);
		} else {
			if (mChangePasswordLayout.getVisibility() == View.VISIBLE) {

				if (oldpwd.isEmpty() || pwd.isEmpty() || conPwd.isEmpty()) {
					mActivity.showInfoAlert(getString(R.string.valid_pwd), 0, RalberexConstants.OK, null);
				} else if (!InputValidation.validatePassword(pwd) || !InputValidation.isPasswordValid(pwd)) {
					mActivity.showInfoAlert(getString(R.string.invalid_pass), 0, RalberexConstants.OK, null);
				} else if (!InputValidation.isPasswordMatches(pwd, conPwd)) {
					mActivity.showInfoAlert(getString(R.string.password_mismatch), 0, RalberexConstants.OK, null);
				} else {
					return true;
				}
			} else {
				return true;
			}
		}

		return false;

	}

	/**
	 * Asks the service to delete the stored user id. On errorCode 100 all shared preferences are
	 * cleared and the app restarts at SlideTutorialActivity, with this activity finished;
	 * otherwise the server's message is shown.
	 */
	private void deleteAccount() {
		mActivity.showProgressDialog();
		String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		mActivity.app.getUserServices().deleteAccount(userId, new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
				mActivity.dismissProgressDialog();
				if (errorCode == 100) {
					mActivity.showActivity("deleteaccount");
					mActivity.getAds("deleteaccount");
					FlurryAgent.logEvent("Erased_Account");
					// commit writes the cleared preferences synchronously, before the new activity
					// starts.
					SharedPreferencesUtils.getPreferences(getActivity()).edit().clear().commit();
					Intent intent = new Intent(getActivity(), SlideTutorialActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					mActivity.finish();
				} else if (errorCode == 101) {
					mActivity.showInfoAlert(object.toString(), 0, RalberexConstants.OK, null);

				} else {
					mActivity.showInfoAlert(object.toString(), 0, RalberexConstants.OK, null);
				}

			}
		});

	}

	/**
	 * Parses mBirthday as dd/MM/yyyy and rejects ages under 13, counted by year and day of year.
	 */
	public boolean isBirthdayValid() {
		boolean isValid = true;
		SimpleDateFormat ralberexFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;

		try {
			if (mBirthday.getText().toString().length() > 0) {
				date = ralberexFormat.parse(mBirthday.getText().toString());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calenderDob = Calendar.getInstance();
		calenderDob.setTime(date);

		// With current year Y, a birth year after Y-13 is rejected. Y-13 is rejected until today's
		// day of year reaches the birth day of year, and Y-14 or earlier passes.
		Calendar calenderPresent = Calendar.getInstance();
		calenderPresent.setTime(new Date());

		// younger than 13 years is not valid
		if ((calenderDob.get(Calendar.YEAR) >= (calenderPresent.get(Calendar.YEAR) - 13))
				&& ((calenderDob.get(Calendar.YEAR) != (calenderPresent.get(Calendar.YEAR) - 13))
						|| (calenderPresent.get(Calendar.DAY_OF_YEAR) < calenderDob.get(Calendar.DAY_OF_YEAR)))) {
			isValid = false;
		}

		return isValid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pass_layout:
		case R.id.change_pass_et:
			onClickViewLayout(mChangePasswordLayout);
			if (mCountryPickerLayout.getVisibility() == View.VISIBLE) {
				mCountryPickerLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.birthday_et:
			onClickViewLayout(mDatePickerLayout);
			if (mCountryPickerLayout.getVisibility() == View.VISIBLE)
				mCountryPickerLayout.setVisibility(View.GONE);
			getBirthDay();
			break;

		case R.id.gender_et:
			onClickGenderLayout();
			if (mCountryPickerLayout.getVisibility() == View.VISIBLE)
				mCountryPickerLayout.setVisibility(View.GONE);
			break;
		case R.id.country_et:
			editTextRequstFocus(mCountry);
			break;

		case R.id.country_tv:
			if (mCountryPickerLayout.getVisibility() == View.VISIBLE) {
				getCountry(countries);
				mCountryPickerLayout.setVisibility(View.GONE);
			} else {
				mCountryPickerLayout.setVisibility(View.VISIBLE);
				mCountry.setText(mCountryText.getText());
				mCountry.setVisibility(View.VISIBLE);
				mCountryPickerLayout.post(new Runnable() {

					@Override
					public void run() {
						editTextRequstFocus(mCountry);

					}
				});
				mCountryText.setVisibility(View.GONE);
			}
			break;

		case R.id.delete_account:
			// Shows alert type 1 with a callback; deleteAccount runs only when the callback
			// reports true.
			mActivity.showInfoAlert(getActivity().getString(R.string.delect_acount_msg), 1,
					OK, new IAlertCallBack() {
						@Override
						public void callback(boolean condition) {
							if (condition) {
								deleteAccount();
							}
						}
					});

			break;
		}
	}

	/**
	 * Focuses the field, moves the cursor to the end and asks the input method to show the
	 * keyboard. For the country field it also scrolls the form to the bottom.
	 */
	private void editTextRequstFocus(EditText editText) {
		editText.requestFocus();
		editText.setSelection(editText.getText().toString().length());
		((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText,
				InputMethodManager.SHOW_IMPLICIT);
		if (editText.getId() == mCountry.getId()) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					mScrollView.scrollTo(0, mScrollView.getBottom());

				}
			};
			// The Runnable is run directly, so the scroll happens now rather than on a later pass.
			runnable.run();
		}

	}

	/**
	 * Narrows mCountryArray to the names that start with the typed text, ignoring case, and
	 * reloads the picker with them. Filter runs performFiltering on a worker thread and
	 * publishResults on the UI thread.
	 */
	private class CountryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			CharSequence filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();
			ArrayList<String> f = new ArrayList<String>();

			ArrayList<String> p = new ArrayList<String>();
			// p is a fresh copy of the full list, and f collects the matches.
			for (String product : mCountryArray) {

				p.add(product);

			}

			// if no constraint
			if (filterString == null || filterString.toString().length() <= 0) {
				results.values = p;
				results.count = p.size();
			} else {
				// use the constraint to filter the list
				for (int i = 0; i < p.size(); i++) {
					String product = p.get(i);
					// Prefix match on lower-cased text: typing "Ab" keeps the entries whose
					// lower-cased form starts with "ab".
					if (product.toLowerCase().startsWith(filterString.toString())) {
						f.add(product);
					}
				}
				results.count = f.size();
				results.values = f;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			ArrayList<String> countryData = (ArrayList<String>) results.values;
			LogUtils.verboseMsg("Data" + countryData);
			LogUtils.verboseMsg("Data Size" + countryData.size());
			final String[] countries = new String[countryData.size()];
			for (int i = 0; i < countryData.size(); i++) {
				countries[i] = countryData.get(i);
			}
			// An empty result leaves the picker as it was. Otherwise the picker is rebuilt 300 ms
			// later through a Handler bound to the UI thread.
			if (countries.length > 0) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						initializeCountryPicker(mCountryPicker, countries);
					}
				}, 300);
			}
		}

	}

	/**
	 * A touch on a text field or a password row closes both picker panels, writes the picker's
	 * current country into the field and hides the keyboard. Returning false lets the touched view
	 * still handle the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mCountryPickerLayout.setVisibility(View.GONE);
		mDatePickerLayout.setVisibility(View.GONE);
		mCountry.clearFocus();
		mCountry.setText(countries[mCountryPicker.getValue()]);
		hideSoftKeyBoard();
		return false;
	}

	/**
	 * Back is left to the base class when the name is not blank. With a blank name after data was
	 * loaded it shows an alert and consumes the press; before data is loaded it returns false.
	 */
	@Override
	public boolean onBackPressed() {
		boolean isCalled = false;
		if (mName.getText().toString().trim().length() > 0) {
			isCalled = super.onBackPressed();
		} else if (isDataSettoUi) {
			mActivity.showInfoAlert(getString(R.string.validation_alarm_name), 0, OK, null);
			isCalled = true;
		}
		return isCalled;
	}
}
