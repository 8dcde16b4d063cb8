/*
 * Runs the first sign-up step: it collects name, e-mail, passwords, gender, birthday, city and
 * country, validates them for the selected account type, and asks the user service whether the
 * username already exists before moving on to the picture step. The layout is built once in
 * onCreateView and reused. Views are found first, then the login type is read from the arguments,
 * then the pickers and listeners are set up. The day, month and year pickers share the month,
 * year, day, isDateset and isDateScrolled fields: a month or year change rebuilds the day range,
 * and every change rewrites the birthday label through getBirthDay. Typing in the country field
 * runs CountryFilter, whose matches replace the country picker's values; picking a value copies it
 * to a label and to the shared RalberexUser, and onClickNextStep copies the whole form into that
 * user once the service reports the name free.
 */
package com.ralberex.app.user;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.BaseActivity.CountryListListener;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.custom.numberpicker.NumberPicker.OnTextClickListener;
import com.ralberex.custom.numberpicker.NumberPicker.OnValueChangeListener;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.InputValidation;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Acts as its own click and touch listener for most views; RalberexConstants supplies the OK and
 * YES values passed to the alert dialogs.
 */
public class FragmentSignUpBasicInfo extends BaseHomeFragment implements OnClickListener, OnTouchListener, RalberexConstants
{
	private TextView				mBirthday				= null;
	private TextView				mGender					= null;
	private TextView				mScreenTitle			= null;
	private TextView				mNextStep				= null;
	public EditText					mName					= null;
	public EditText					mEmail					= null;
	public EditText					mPassword				= null;
	public EditText					mCnfmPwd;
	private ImageView				mLoginWithFB			= null;
	private ImageView				mLoginWithGP			= null;
	private ImageView				mLoginWithRalberex		= null;
	public NumberPicker				mDatePicker				= null;
	public NumberPicker				mMonthPicker			= null;
	public NumberPicker				mYearPicker				= null;
	public LinearLayout				mEmailLayout			= null;
	public LinearLayout				mPasswordLayout			= null;
	public LinearLayout				mConfirmPasswordLayout	= null;
	public RelativeLayout			mDatePickerLayout		= null;
	/**
	 * Set in initViews by casting the host activity, so this fragment can only be hosted by a
	 * SignUpActivity; most actions are delegated to it.
	 */
	private SignUpActivity			signUpActivity			= null;
	/**
	 * Holds "facebook", "google" or "ralberex"; validateInput overwrites it from ralberexUser, and
	 * setValues reads it to pick the username source.
	 */
	private String					accountType				= null;
	private String[]				mGenderArray			= null;
	private String[]				mMonthArray				= null;
	private boolean					isGenderSet				= false;
	/**
	 * Once true, the three date pickers restore the stored month, day and year fields instead of
	 * defaulting to today's values.
	 */
	private boolean					isDateset				= false;
	/**
	 * Set true only after the service reports the username free (code 100), just before the form
	 * is copied into ralberexUser.
	 */
	private boolean					isDataFilled			= false;
	/**
	 * Makes initializeDatePicker push the day into the picker only on its first run; later
	 * rebuilds keep the picker's own value unless isDateset is true.
	 */
	private boolean					isDateScrolled			= false;
	private Bundle					bundle					= null;
	private Resources				mResources				= null;
	private EditText				mCity					= null;
	private EditText				mCountry				= null;
	private EditText				mCountryDummy;
	public NumberPicker				mCountryPicker			= null;
	public RelativeLayout			mCountryPickerLayout	= null;
	private ViewGroup				layout					= null;
	private String[]				mCountryArray			= null;
	private CountryFilter			countryFilter			= null;
	/**
	 * The list the country picker currently shows; getCountry indexes it with the picker's value,
	 * so it must always be the array last passed to initializeCountryPicker.
	 */
	private String[]				countries				= new String[0];
	/**
	 * Zero-based month index as used by the month picker and Calendar.MONTH: 0 is January and 1 is
	 * February.
	 */
	private int						month;
	private int						year;
	/**
	 * Day of month, 1 to 31, clamped to the current month's length in initializeDatePicker.
	 */
	private int						day;
	private String					birthDay;
	/**
	 * Birthday split into day, month and year strings by updateUi.
	 */
	protected String				mDateArray[]			= null;
	protected String				mEventId				= "";
	private BaseActivity 			mActivity;
	private TextView mSgnName, mSgnEmail, mSgnBirth, mSgnGender, mSgnPass, mSgnConPass;
	public TextView mSgnCity, mSgnCountry;
	private TextView 				mCountryText;
	private View 					mPickerView;
	private int						genderValue;
	private ImageView				mLoginWithTwitter;
	/**
	 * Shared by every instance of the class; date() fills it with the two-digit day labels used by
	 * the day picker.
	 */
	protected static final String 	[]DATES							= new String [31];
	protected RalberexUser			ralberexUser						= null;
	/**
	 * Starts as "select" meaning no choice yet; onClickGenderLayout cycles it and setValues maps
	 * "select" back to a default.
	 */
	private String					selectedGender					= "select";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The view is inflated and wired only once; a later call returns the same view and keeps
		// every field value and picker state.
		if (layout == null) 
		{
			layout = (RelativeLayout) inflater.inflate(R.layout.fragment_signup_first, null);
			getActivity().getWindow().setSoftInputMode(1024);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mResources 					= 	getActivity().getResources();
			mActivity = (BaseActivity) getActivity();
			// Order matters: initViews sets signUpActivity and finds the views, which
			// getBundleData and the picker setup then use.
			initViews();
			
			getBundleData();
			
			initializePickers();
			initListeners();
			initListenerForText();

			// Refills the gender and birthday labels from the stored user when the form has
			// already been submitted.
			if(isDataFilled)
			{
				selectedGender = ralberexUser.getGender();
				
				getGender();
				getBirthDay();
			}
		}
		else
		{
			// A view can have only one parent, so the cached layout is detached from its old
			// container before being returned again.
			if (layout.getParent() != null)
				((ViewGroup) layout.getParent()).removeView(layout);
		}
		
		return layout;
	}
	
	/**
	 * Picks the account type from the "typeOfLogin" argument: 1 means "facebook", 2 means
	 * "google", and any other value, including the 0 that getInt returns when the key is absent,
	 * falls back to "ralberex"; the matching login icon is highlighted.
	 */
	public void getBundleData()
	{
		ralberexUser 						= 	signUpActivity.app.getRalberexUser();
		bundle 							= 	getArguments();
		if(bundle 						!= 	null)
		{
			int typeOfLogin 			= 	bundle.getInt("typeOfLogin");
			if(typeOfLogin 				== 	1)
			{
				accountType 			= 	"facebook";
				// onClickFacebook also starts the activity's social login flow, not just the
				// highlight.
				onClickFacebook(mLoginWithFB);
				signUpActivity.setBackgroundToViews(mLoginWithFB);
				ralberexUser.setAccountType("facebook");
			}
			else if(typeOfLogin 		== 	2)
			{
				onClickGooglePlus(mLoginWithGP);
				accountType 			= 	"google";
				signUpActivity.setBackgroundToViews(mLoginWithGP);
				ralberexUser.setAccountType("google");
			}
			else
			{
				accountType 			= 	"ralberex";
				signUpActivity.setBackgroundToViews(mLoginWithRalberex);
				ralberexUser.setAccountType("ralberex");
			}
		}
		else
		{
			accountType 				= 	"ralberex";
			signUpActivity.setBackgroundToViews(mLoginWithRalberex);
			ralberexUser.setAccountType("ralberex");
		}
	}
	
	/**
	 * Tapping a field's caption label does the same as tapping the field itself, routed through
	 * onClick.
	 */
	private void initListenerForText()
	{
		mSgnName.setOnClickListener(this);
		mSgnEmail.setOnClickListener(this);
		mSgnBirth.setOnClickListener(this);
		mSgnGender.setOnClickListener(this);
		mSgnPass.setOnClickListener(this);
		mSgnConPass.setOnClickListener(this);
	}
	
	private void initializePickers()
	{
		initializeDatePicker(mDatePicker);
		initializeMonthPicker(mMonthPicker);
		initializeYearPicker(mYearPicker);
	}
	
	@SuppressWarnings("unused")
	private void initializeGenderPicker(NumberPicker genderPicker)
	{
		genderPicker.setMaxValue(1);
		genderPicker.setValue(0);
		genderPicker.setMinValue(0);
		genderPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		genderPicker.setFocusable(false);
		genderPicker.setWrapSelectorWheel(false);
		genderPicker.setFocusableInTouchMode(false);
		genderPicker.setOnTextClickListener(pickerClickListener);
		if(isGenderSet)
		{
			genderPicker.setValue(genderValue);
		}
		genderPicker.setDisplayedValues(mGenderArray);
		genderPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				genderValue = newVal;
				
				getGender();
			}
		});
	}
	
	/**
	 * Refreshes the pickers' text, restarts the timed analytics event for this step, and replaces
	 * the page event by closing mEventId before creating a new one.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		mYearPicker.updateInputTextView();
		mDatePicker.updateInputTextView();
		mMonthPicker.updateInputTextView();
		FlurryAgent.endTimedEvent("Signup_Step_One");
		FlurryAgent.logEvent("Signup_Step_One", true);
		signUpActivity.closeEvent(mEventId);
		signUpActivity.createPageEvent("Signup_Step_One");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		signUpActivity.closeEvent(mEventId);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		FlurryAgent.endTimedEvent("Signup_Step_One");
	}
	
	/**
	 * With current year Y, the wheel runs from Y-90 to Y-13 without wrapping, so the newest
	 * selectable year already matches the age floor in isBirthdayValid; the default is Y-13 unless
	 * a stored date is being restored.
	 */
	private void initializeYearPicker(NumberPicker yearPicker)
	{
		
		Calendar calendar 	=	Calendar.getInstance();
		final int maxYear 	=	calendar.get(Calendar.YEAR) - 13;
		
		
		yearPicker.setMaxValue(maxYear);
		yearPicker.setMinValue(calendar.get(Calendar.YEAR) - 90);
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setFocusable(false);
		yearPicker.setFocusableInTouchMode(false);
		yearPicker.setOnTextClickListener(pickerClickListener);
		if (!isDateset)
		{
			yearPicker.setValue(maxYear);
		}
		if (isDateset)
		{
			yearPicker.setValue(year);
		}
		yearPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				// A year change can alter February's length, so the day range is rebuilt before
				// the label is rewritten.
				year = newVal;
				initializeDatePicker(mDatePicker);
				getBirthDay();
			}
		});
	}
	
	/**
	 * Values 0 to 11 are shown with the month names from RalberexAlarmUtils; without a stored date
	 * the current month is used.
	 */
	private void initializeMonthPicker(NumberPicker monthPicker)
	{
		monthPicker.setMaxValue(11);
		monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monthPicker.setFocusable(false);
		monthPicker.setFocusableInTouchMode(false);
		monthPicker.setMinValue(0);
		monthPicker.setOnTextClickListener(pickerClickListener);
		if (!isDateset)
		{
			
			month = Calendar.getInstance().get(Calendar.MONTH);
			monthPicker.setValue(month);
		}
		if (isDateset)
		{
			monthPicker.setValue(month);
		}
		monthPicker.setDisplayedValues(mMonthArray);
		monthPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				month = newVal;
				// The day range depends on the month, so it is rebuilt here; for example moving to
				// month 3 (April) caps the day at 30.
				initializeDatePicker(mDatePicker);
				getBirthDay();
			}
		});
	}
	
	/**
	 * Sets the day range for the current month and year fields: month 1 gets 29 days when the year
	 * divides by 4 and 28 otherwise, months 0, 2, 4, 6, 7, 9 and 11 get 31, and the rest get 30.
	 */
	private void initializeDatePicker(NumberPicker datePicker)
	{
		
		// The single & is a non-short-circuit boolean AND; both sides are evaluated, but the
		// result is the same as with &&.
		if (year % 4 == 0 & month == 1)
		{
			datePicker.setMinValue(1);
			datePicker.setMaxValue(29);
			
		}
		else if (month == 1)
		{
			datePicker.setMinValue(1);
			datePicker.setMaxValue(28);
			
		}
		else if ((month == 0) || (month == 2) || (month == 4) || (month == 6) || (month == 7) || (month == 9) || (month == 11))
		{
			datePicker.setMaxValue(31);
			datePicker.setMinValue(1);
		}
		else
		{
			datePicker.setMaxValue(30);
			datePicker.setMinValue(1);
		}
		
		if (!isDateset)
		{
			// Without a stored date, today's day of month is the default.
			day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		}
		// Clamps a day that no longer fits: day 31 followed by a switch to a 30-day month becomes
		// 30, and day 30 in month 1 of a non-divisible year becomes 28.
		if (day > datePicker.getMaxValue())
		{
			day = datePicker.getMaxValue();
		}
		if (!isDateScrolled)
		{
			datePicker.setValue(day);
			isDateScrolled = true;
		}
		
		// A fresh listener replaces the old one on every rebuild; it stores the day and rewrites
		// the birthday label.
		datePicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				day = newVal;
				getBirthDay();
			}
		});
		
		if (isDateset)
		{
			datePicker.setValue(day);
		}
		datePicker.setOnTextClickListener(pickerClickListener);
		// Always hands the picker all 31 labels; the picker's min and max decide how many of them
		// are reachable.
		datePicker.setDisplayedValues(date());
		datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.setFocusable(false);
		datePicker.setFocusableInTouchMode(false);
	}
	
	/**
	 * Rewrites the shared static DATES array on each call with "01" to "09" and then "10" to "31",
	 * and returns that same array instead of a copy.
	 */
	public String[] date()
	{
		for (int i=1; i <= DATES.length; i++)
		{
			if(i < 10)
				DATES[i-1] = "0" + i;
			else
				DATES [i-1] = i + "";
		}
		return DATES;
	}
	
	/**
	 * Tapping the text of any of the three date wheels toggles the birthday panel; the empty cases
	 * fall through to the shared call.
	 */
	protected OnTextClickListener pickerClickListener = new OnTextClickListener()
	{
		
		@Override
		public void onClickInputText(NumberPicker picker)
		{
			switch (picker.getId())
			{
				case R.id.monthPicker:
				
				case R.id.datePicker:
				
				case R.id.yearPicker:
					onClickBirthdayLayout();
					break;
				
				default:
					break;
			}
			
		}
	};
	
	/**
	 * Used only by the country picker; tapping its text toggles the country panel.
	 */
	protected OnTextClickListener pickerTextClickListener = new OnTextClickListener()
	{
		
		@Override
		public void onClickInputText(NumberPicker picker)
		{
			onClickCountryViewLayout();
		}
	};
	
	/**
	 * Attaches countryTextWatcher while the country field has focus and detaches it when focus
	 * leaves, so filtering follows typing in that field.
	 */
	private OnFocusChangeListener	focusChangedListener	= new OnFocusChangeListener()
															{
																
																@Override
																public void onFocusChange(View v, boolean hasFocus)
																{
																	EditText editText = (EditText) v;
																	if (hasFocus)
																	{
																		editText.addTextChangedListener(countryTextWatcher);
																	}
																	else
																	{
																		editText.removeTextChangedListener(countryTextWatcher);
																	}
																}
															};
	/**
	 * Each text change is passed to the filter; countryFilter stays null until the country list
	 * callback in initViews has run, so typing earlier has no effect.
	 */
	protected TextWatcher			countryTextWatcher		= new TextWatcher()
															{
																
																@Override
																public void onTextChanged(CharSequence s, int start, int before, int count)
																{
																	if (countryFilter != null)
																	{
																		countryFilter.filter(s);
																	}
																}
																
																@Override
																public void beforeTextChanged(CharSequence s, int start, int count, int after)
																{
																	
																}
																
																@Override
																public void afterTextChanged(Editable s)
																{
																	
																}
															};
	
	/**
	 * Text fields and the next button get the touch listener, which hides open pickers and returns
	 * false so the normal touch handling still happens.
	 */
	public void initListeners()
	{
		mNextStep.setOnClickListener(this);
		mLoginWithFB.setOnClickListener(this);
		mLoginWithGP.setOnClickListener(this);
		mLoginWithRalberex.setOnClickListener(this);
		mLoginWithTwitter.setOnClickListener(this);
		mBirthday.setOnClickListener(this);
		mGender.setOnClickListener(this);
		mName.setOnTouchListener(this);
		mPassword.setOnTouchListener(this);
		mEmail.setOnTouchListener(this);
		mCnfmPwd.setOnTouchListener(this);
		mSgnCity.setOnClickListener(this);
		mSgnCountry.setOnClickListener(this);
		mCountryText.setOnClickListener(this);
		mCountry.setOnClickListener(this);
		mCountry.setOnFocusChangeListener(focusChangedListener);
		mCountry.addTextChangedListener(countryTextWatcher);
		mCity.setOnTouchListener(this);
		mNextStep.setOnTouchListener(this);
	}
	
	/**
	 * Looks up every view from the inflated layout, loads the month and gender labels, and asks
	 * the activity for the country list.
	 */
	public void initViews()
	{
		mMonthArray 				= 	RalberexAlarmUtils.getMonths();
		// getGender reads entries 0 and 1 of this array, so it must hold at least two labels.
		mGenderArray 				= 	mResources.getStringArray(R.array.gender_settings);
		signUpActivity 				= 	(SignUpActivity) getActivity();
		mName 						= 	(EditText) layout.findViewById(R.id.name);
		mEmail 						= 	(EditText) layout.findViewById(R.id.email);
		mPassword 					= 	(EditText) layout.findViewById(R.id.password);
		mCnfmPwd 					= 	(EditText) layout.findViewById(R.id.confirm_password);
		mBirthday 					= 	(TextView) layout.findViewById(R.id.birthday);
		mSgnName					= 	(TextView) layout.findViewById(R.id.signup_name);
		mSgnEmail					= 	(TextView) layout.findViewById(R.id.tv_signup_email);
		mSgnBirth					= 	(TextView) layout.findViewById(R.id.signup_birthday);
		mSgnGender					= 	(TextView) layout.findViewById(R.id.signup_gender);
		mSgnPass					= 	(TextView) layout.findViewById(R.id.tv_signup_password);
		mSgnConPass					= 	(TextView) layout.findViewById(R.id.signup_con_password);
		mGender 					= 	(TextView) layout.findViewById(R.id.gender);
		mNextStep 					= 	(TextView) layout.findViewById(R.id.bottom_text);
		mScreenTitle 				= 	(TextView) layout.findViewById(R.id.screen_title);
		mDatePickerLayout 			= 	(RelativeLayout) layout.findViewById(R.id.datepicker_layout);
		mLoginWithFB 				= 	(ImageView) layout.findViewById(R.id.login_with_facebook);
		mLoginWithGP 				= 	(ImageView) layout.findViewById(R.id.login_with_googleplus);
		mLoginWithRalberex 			= 	(ImageView) layout.findViewById(R.id.login_with_ralberex);
		mLoginWithTwitter			= 	(ImageView) layout.findViewById(R.id.login_with_twitter);
		mDatePicker 				= 	(NumberPicker) layout.findViewById(R.id.datePicker);
		mMonthPicker 				= 	(NumberPicker) layout.findViewById(R.id.monthPicker);
		mYearPicker 				= 	(NumberPicker) layout.findViewById(R.id.yearPicker);
		mCity 						= 	(EditText) layout.findViewById(R.id.city);
		mCountry 					= 	(EditText) layout.findViewById(R.id.country);
		mCountryDummy 				= 	(EditText) layout.findViewById(R.id.country_dummy);
		mCountryText 				= 	(TextView) layout.findViewById(R.id.countrytv);
		mPickerView 				=	layout.findViewById(R.id.pickerview);
		mSgnCity 					= 	(TextView) layout.findViewById(R.id.signup_city);
		mSgnCountry 				= 	(TextView) layout.findViewById(R.id.tv_signup_country);
		mCountryPickerLayout 		= 	(RelativeLayout) layout.findViewById(R.id.signupcountrypicker_layout);
		mCountryPicker 				= 	(NumberPicker) layout.findViewById(R.id.signupcountryPicker);
		mConfirmPasswordLayout 		= 	(LinearLayout) layout.findViewById(R.id.signup_confirm_password);
		mPasswordLayout 			=	(LinearLayout) layout.findViewById(R.id.signup_password);
		mEmailLayout 				=	(LinearLayout) layout.findViewById(R.id.signup_email);
		mNextStep.setText(getString(R.string.next_step));
		mScreenTitle.setText(getString(R.string.signup));
		// Any touch on the info area closes the date panel; returning false leaves the event
		// unconsumed.
		layout.findViewById(R.id.infolayout).setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				
				if (mDatePickerLayout.getVisibility() == View.VISIBLE)
				{
					mDatePickerLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		// The country filter and picker are created only when the list is delivered; until then
		// the country picker has no values.
		mActivity.getCountryList(new CountryListListener()
		{
			
			@Override
			public void resultSet(String[] values)
			{
				countryFilter = new CountryFilter();
				mCountryArray = values;
				initializeCountryPicker(mCountryPicker, mCountryArray);
			}
		});
	}
	
	/**
	 * Case-insensitive prefix filter over mCountryArray; with Android's Filter, performFiltering
	 * runs on a worker thread and publishResults on the UI thread.
	 */
	private class CountryFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// Lowercased once with the default locale so each country can be compared with
			// startsWith after lowercasing it too; typing "ind" matches every name beginning with
			// "Ind".
			CharSequence filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			// Countries matching the typed prefix
			final ArrayList<String> f = new ArrayList<String>();
			// All countries
			final ArrayList<String> p = new ArrayList<String>();
			for (String product : mCountryArray)
			{
				p.add(product);
			}
			// An empty constraint returns the full list rather than nothing.
			if ((filterString != null) && (filterString.toString().length() > 0))
			{
				for (int i = 0; i < p.size(); i++)
				{
					final String product = p.get(i);
					if (product.toLowerCase().startsWith(filterString.toString()))
					{
						f.add(product);
					}
				}
				// Set results
				results.count = f.size();
				results.values = f;
			}
			else
			{
				// Set results
				results.values = p;
				results.count = p.size();
			}
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Copies the matches into a fresh array so the picker gets exactly the filtered list
			// in order.
			final ArrayList<String> countryData = (ArrayList<String>) results.values;
			LogUtils.verboseMsg("Data" + countryData);
			LogUtils.verboseMsg("Data Size" + countryData.size());
			final String[] countries = new String[countryData.size()];
			for (int i = 0; i < countryData.size(); i++)
			{
				countries[i] = countryData.get(i);
			}
			// An empty result leaves the picker showing its previous list.
			if (countries.length > 0)
			{
				// This Handler is created in publishResults, so it posts to the UI thread; the
				// picker is rebuilt 300 ms later.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						initializeCountryPicker(mCountryPicker, countries);
					}
				}, 300L);
			}
		}
	}
	
	/**
	 * Replaces the picker's list: clears the old labels, sets the range to 0 through length-1,
	 * selects the first entry, then installs the new labels, and records the array in the
	 * countries field for getCountry.
	 */
	private void initializeCountryPicker(final NumberPicker mCountryPicker, final String[] countries)
	{
		this.countries = countries;
		mCountryPicker.setDisplayedValues(null);
		mCountryPicker.setMaxValue(countries.length - 1);
		mCountryPicker.setValue(0);
		mCountryPicker.setMinValue(0);
		mCountryPicker.setDisplayedValues(countries);
		mCountryPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mCountryPicker.setFocusable(false);
		mCountryPicker.setWrapSelectorWheel(false);
		mCountryPicker.setFocusableInTouchMode(false);
		mCountryPicker.setOnTextClickListener(pickerTextClickListener);
		
		mCountryPicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				// Detaches the watcher before getCountry hides the editable field.
				mCountry.removeTextChangedListener(countryTextWatcher);
				getCountry(countries);
				mCity.clearFocus();
			}
		});
		// Enter on key-down moves focus from the country field to the city field and consumes only
		// that key.
		mCountry.setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					mCountry.clearFocus();
					mCity.requestFocus();
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * The picker value is an index into the array shown, so the array passed here must be the one
	 * installed by initializeCountryPicker; the name is shown in the label, the editable field is
	 * hidden, and the user is updated.
	 */
	private void getCountry(final String[] countries)
	{
		final String country = countries[mCountryPicker.getValue()];
		mCountryText.setVisibility(View.VISIBLE);
		mCountryText.setText(country);
		mCountry.setVisibility(View.GONE);
		ralberexUser.setCountry(country);
	}
	
	/**
	 * Hides the keyboard and validates; only valid input reaches the service check. The username
	 * is the typed e-mail for "ralberex" accounts and the stored username for the others. The
	 * activity and ads calls that follow run whether or not the input was valid.
	 */
	public void onClickNextStep()
	{

		KeyBoardUtils.hideKeyBoard(getActivity());
		boolean isValid = validateInput();
		if(isValid)
		{ 
			String uname;
			if("ralberex".equals(ralberexUser.getAccountType()))
			{
				uname = mEmail.getText().toString();
			}
			else
			{
				uname = ralberexUser.getUserName();
			}
			checkUserStatus(uname);
		}
		mActivity.showActivity("regNext1");
		mActivity.getAds("regNext1");
		BKUtilLogger.showErrorLog("bk_test", "Next1");
	}
	
	/**
	 * Shows a progress dialog until the service replies. Code 100 with a result means the name is
	 * free: the form is copied into the user, the next fragment is added and the user is stored in
	 * the app. Code 101 carries a message string to show, and code 102 a JSON object with
	 * "message" and "userDetails.user_id" that offers reactivation. Any other code goes to the
	 * error dialog.
	 */
	private void checkUserStatus(String userName)
	{
		signUpActivity.showProgressDialog();
		signUpActivity.app.getUserServices().isUserExists(userName, new IServiceCallBack()
		{
			@Override
			public void jobDone(byte errorCode, Object object)
			{
				signUpActivity.dismissProgressDialog();
				try
				{
					if(errorCode == 100)
					{
						if(object != null)
						{
							isDataFilled = true;
							// setValues runs before the user is handed back to the app, so the
							// stored object already holds the form values.
							setValues();
							mDatePickerLayout.setVisibility(View.GONE);
							signUpActivity.addfragment(signUpActivity.fragmentSignUpPicInfo, "", null,true, true);
							signUpActivity.app.setRalberexUser(ralberexUser);
							LogUtils.infoMsg("Ralberex user " + ralberexUser);
						}
					}
					else if(errorCode == 101)
					{
						String message = (String) object;
						signUpActivity.showInfoAlert(message, 0, OK, null);
						if(ralberexUser != null)
						{
							String accountType = ralberexUser.getAccountType();
							switch (accountType) 
							{
							case "facebook":
								break;
		
							default:
								break;
							}
						}
					}
					else if(errorCode == 102)
					{
						JSONObject jobj = (JSONObject)object; 
						try 
						{
						String message = jobj.getString("message");
						JSONObject tempJson = jobj.getJSONObject("userDetails");
						final String userID = tempJson.getString("user_id");
						// On "yes" the account is reactivated by user id and, on code 100, the app
						// returns to the splash screen; any other code does nothing.
						signUpActivity.showInfoAlert(message, 1, YES, new IAlertCallBack(){
							@Override
							public void callback(boolean condition) {
								if(condition)
								{
									signUpActivity.app.getUserServices().reactivateAccount(userID, "status", new IServiceCallBack() {
										
										@Override
										public void jobDone(byte code, Object object) 
										{
											if(code == 100)
											{
												signUpActivity.navigateToSplash();
											}
										}
									});
								}
							}
						},false);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						signUpActivity.dismissProgressDialog();
						signUpActivity.showErrorDailog(errorCode, object);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			
			}
		});
	
	}
	
	/**
	 * Highlights the tapped icon, starts the activity's Facebook sign-in and records the account
	 * type; the Twitter and Google methods below follow the same steps.
	 */
	public void onClickFacebook(View v)
	{
		signUpActivity.setBackgroundToViews(v);
		signUpActivity.onClickFacebook();
		ralberexUser.setAccountType("facebook");
	}
	
	public void onClickTwitter(View v)
	{
		signUpActivity.setBackgroundToViews(v);
		signUpActivity.onClickTwitter();
		ralberexUser.setAccountType("twitter");
	}
	
	public void onClickGooglePlus(View v)
	{
		signUpActivity.setBackgroundToViews(v);
		signUpActivity.onClickGooglePlus();
		ralberexUser.setAccountType("google");
	}
	
	/**
	 * The null check lets this run before the views exist without failing.
	 */
	public void setRalberexImageSelected()
	{
		if(mLoginWithRalberex != null)
		{
			signUpActivity.setBackgroundToViews(mLoginWithRalberex);
			ralberexUser.setAccountType("ralberex");
		}
	}
	
	/**
	 * Cycles the choice: "select" becomes "male", "male" becomes "female", "female" becomes
	 * "male", and any other value becomes "male"; two taps from the start give "male" and then
	 * "female".
	 */
	public void onClickGenderLayout()
	{
		KeyBoardUtils.hideKeyBoard(getActivity());
		
		switch(selectedGender)
		{
		case "select" : selectedGender = "male" ;break;
		case "male" : selectedGender = "female" ;break;
		case "female" : selectedGender = "male" ;break;
		default : selectedGender = "male";
		}
		
		isGenderSet = true;
		getGender();
		
	}
	
	/**
	 * Toggles the date panel and hides the country panel when opening. isDateset is set even on
	 * close, and the label is rewritten from the pickers at once, so the first tap shows the
	 * default date.
	 */
	public void onClickBirthdayLayout()
	{
		KeyBoardUtils.hideKeyBoard(getActivity());
		
		if (mDatePickerLayout.isShown())
		{
			mDatePickerLayout.setVisibility(View.GONE);
		}
		else
		{
			mDatePickerLayout.setVisibility(View.VISIBLE);
			mCountryPickerLayout.setVisibility(View.GONE);
		}
		isDateset = true;
		getBirthDay();
	}

	/**
	 * Routes taps by view id; the social and native login icons also close the date panel, and
	 * caption labels focus their matching field.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.login_with_facebook:
			onClickFacebook(v);
			mDatePickerLayout.setVisibility(View.GONE);
			break;
			
		case R.id.login_with_twitter:
			mDatePickerLayout.setVisibility(View.GONE);
			onClickTwitter(v);
			break;
			
		case R.id.login_with_googleplus:
			mDatePickerLayout.setVisibility(View.GONE);
			onClickGooglePlus(v);
			break;
			
		case R.id.login_with_ralberex:
			mDatePickerLayout.setVisibility(View.GONE);
			onClickLoginWithRalberex(v);
			break;
			
		case R.id.birthday:
		case R.id.signup_birthday:
			onClickBirthdayLayout();
			break;
			
		case R.id.gender:
		case R.id.signup_gender:
			onClickGenderLayout();
			break;
			
		case R.id.bottom_text:
			onClickNextStep();
			break;
			
			case R.id.signup_name:
				editTextRequstFocus(mName);
				break;
			case R.id.tv_signup_email:
				editTextRequstFocus(mEmail);
				break;
			case R.id.tv_signup_password:
				editTextRequstFocus(mPassword);
				break;
			case R.id.signup_con_password:
				editTextRequstFocus(mCnfmPwd);
				break;
			case R.id.tv_signup_country:
				onClickCountryViewLayout();
				break;
			case R.id.countrytv:
				onClickCountryViewLayout();
				break;
			case R.id.signup_city:
				editTextRequstFocus(mCity);
				break;
		}
	}
	
	/**
	 * Puts the cursor after the last character and asks for the soft keyboard with SHOW_IMPLICIT.
	 */
	private void editTextRequstFocus(EditText editText) 
	{
		editText.requestFocus();
		editText.setSelection(editText.getText().toString().length());
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Shows the e-mail, password and confirm rows that the "ralberex" account type needs.
	 */
	private void visibleViews()
	{
		mEmailLayout.setVisibility(View.VISIBLE);
		mPasswordLayout.setVisibility(View.VISIBLE);
		mConfirmPasswordLayout.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("unused")
	private void invisibleViews()
	{
		mEmailLayout.setVisibility(View.GONE);
		mPasswordLayout.setVisibility(View.GONE);
		mConfirmPasswordLayout.setVisibility(View.GONE);
		mName.setText("");
		mGender.setText("");
		setBirthDayValue(mBirthday,"");
	}
	
	/**
	 * Converts a dash-separated date such as "dd-MM-yyyy" to "dd/MM/yyyy" by replacing every dash;
	 * an empty string or one without dashes is shown unchanged.
	 */
	private void setBirthDayValue(TextView mBirthday, String date)
	{
		if(date.length() == 0 || !date.contains("-"))
		{
			mBirthday.setText(date);
		}
		else
		{
			date = date.replace("-", "/");
			mBirthday.setText(date);
		}
	}
	
	/**
	 * Only "male", compared case-insensitively, shows the first label; every other value,
	 * including "select", shows the second.
	 */
	private void getGender()
	{
		if(selectedGender.equalsIgnoreCase("male"))
		{
			mGender.setText(mGenderArray[0]);
		}
		else
		{
			mGender.setText(mGenderArray[1]);
		}
	}
	
	/**
	 * Builds "dd/MM/yyyy" from the three pickers, adding 1 to the zero-based month and
	 * zero-padding day and month below 10; day 5 with month value 2 gives "05/03/" followed by the
	 * year. The four branches are the four padding combinations.
	 */
	private void getBirthDay()
	{
		if(mMonthPicker.getValue()+1<10 && mDatePicker.getValue()<10)
		{
			birthDay 		= 	"0" + mDatePicker.getValue() + "/0" + (mMonthPicker.getValue()+1) + "/" + mYearPicker.getValue();
		}
		else if(mMonthPicker.getValue()+1<10 && mDatePicker.getValue()>=10)
		{
			birthDay 		= 	mDatePicker.getValue() + "/0" + (mMonthPicker.getValue()+1) + "/" + mYearPicker.getValue();
		}
		else
		if(mMonthPicker.getValue()+1>=10 && mDatePicker.getValue()<10)
		{
			birthDay 		= 	"0" + mDatePicker.getValue() + "/" + (mMonthPicker.getValue()+1) + "/" + mYearPicker.getValue();
		}
		else
		{
			birthDay 		= 	mDatePicker.getValue() + "/" + (mMonthPicker.getValue()+1) + "/" + mYearPicker.getValue();
		}
		setBirthDayValue(mBirthday,birthDay);
	}

	/**
	 * Records tap event 0, highlights the icon, reveals the e-mail and password rows and sets the
	 * account type.
	 */
	private void onClickLoginWithRalberex(View v)
	{
		signUpActivity.creatTapEvent(0);
		signUpActivity.setBackgroundToViews(v);
		visibleViews();
		ralberexUser.setAccountType("ralberex");
	}
	
	/**
	 * Leaves the view's current text when the value is null or empty.
	 */
	public void setValueToTV(TextView tv, String value)
	{
		if(tv != null)
		{
			if(value!= null && value.length()>0)
			{
				tv.setText(value);
			}
		}
	}
	
	public void setValueToET(EditText tv, String value)
	{
		if(tv != null)
		{
			if(value!= null && value.length()>0)
			{
				tv.setText(value);
			}
		}
	}
	
	/**
	 * Returns true only when the fields suit the account type, showing one alert for the first
	 * failed check. For "ralberex" all of e-mail, password, confirmation and name must be filled,
	 * then e-mail format, password rules and the match are checked in that order, and the birthday
	 * is checked only if it is filled.
	 */
	public boolean validateInput()
	{
		
		boolean status 						= 	true;
		accountType 						= 	ralberexUser.getAccountType();
		String name 						= 	mName.getText().toString().trim(); 
		String email 						= 	mEmail.getText().toString().trim(); 
		String gender 						= 	mGender.getText().toString().trim();
		String birthday 					= 	mBirthday.getText().toString().trim(); 
		String pwd 							= 	mPassword.getText().toString().trim(); 
		String conPwd 						= 	mCnfmPwd.getText().toString().trim();
		
		// If any required field is empty for a "ralberex" account, control falls to the else
		// branch, where the type is neither "google" nor "facebook", so "enter all details" is
		// shown.
		if(accountType.equalsIgnoreCase("ralberex") && !email.isEmpty() && email.length()>0 && !pwd.isEmpty() && pwd.length()>0 && !conPwd.isEmpty() && conPwd.length()>0 && !name.isEmpty() && name.length()>0)
		{
			if(InputValidation.checkEmail(email))
			{
				if (InputValidation.validatePassword(pwd) && InputValidation.isPasswordValid(pwd))
				{
					if(InputValidation.isPasswordMatches(pwd, conPwd))
					{
						String loc_name 						= 	mCity.getText().toString().trim(); 
						String country 							= 	mCountryText.getText().toString().trim();
						if(!birthday.isEmpty() && !isBirthdayValid())
						{
							signUpActivity.showInfoAlert(getString(R.string.invalid_birthday), 0, OK, null);
							status 								= 	false;
						}
					}
					else
					{ 
						signUpActivity.showInfoAlert(getString(R.string.password_mismatch), 0, OK, null);
						status 									= 	false;
					}
				}	
				else
				{
					signUpActivity.showInfoAlert(getString(R.string.password_contain), 0, OK, null);
					status 										= 	false;
				}
			}
			else
			{
				signUpActivity.showInfoAlert(getString(R.string.invalid_email), 0, OK, null);
				status 											= 	false;
			}
		}
		else
		{
			// For "google" and "facebook", name and birthday are required and the birthday must
			// pass the age check; any other account type gets the "enter all details" alert.
			if ((accountType.equalsIgnoreCase("google") || accountType.equalsIgnoreCase("facebook")) && !name.isEmpty() && name.length() > 0 && !birthday.isEmpty() && birthday.length() > 0)
			{
				if(!(isBirthdayValid()))
				{
					signUpActivity.showInfoAlert(getString(R.string.invalid_birthday), 0, OK, null);
					return false;
				}
				else
				{
					status 													= 	true;
				}
			}
			else
			{
				status 													= 	false;
			}
			
			if(status 								== 	false)
			{
				signUpActivity.showInfoAlert(getString(R.string.enter_all_details), 0, OK, null);
				status 									= 	false;
			}
		}
		return status;
	}
	
	// The user has to be at least 13 years old.
	public boolean isBirthdayValid()
	{
		boolean status 								= 	true;
		// The label text is parsed as "dd/MM/yyyy", the format getBirthDay writes; a parse failure
		// counts as invalid.
		SimpleDateFormat	cudate 					= 	new SimpleDateFormat("dd/MM/yyyy");
		Date				planDate 				= 	null;
		
        try 
        {   if(mBirthday.getText().toString().length() >0)
	        {
        		planDate 							= 	 cudate.parse(mBirthday.getText().toString());
	        }
        } 
        catch (ParseException e) 
        {
           e.printStackTrace();
           return false;
        }
        Calendar 			calenderDob				= 	Calendar.getInstance();
        calenderDob.setTime(planDate);
        
        Calendar 			calenderPresent			= 	Calendar.getInstance();
        calenderPresent.setTime(new Date());
        // Compares against 13 years before the current year Y: a birth year below Y-13 passes, one
        // above fails, and one equal to Y-13 passes only when today's day of the year is on or
        // after the birthday's day of the year.
        if(calenderDob.get(Calendar.YEAR) >= (calenderPresent.get(Calendar.YEAR) - 13))
        {
        	if(calenderDob.get(Calendar.YEAR) == (calenderPresent.get(Calendar.YEAR) - 13))
        	{
        		if(calenderPresent.get(Calendar.DAY_OF_YEAR) >= calenderDob.get(Calendar.DAY_OF_YEAR))
        		{
        			status 						= 	true;
        		}
        		else
        		{
        			status 						= 	false;
        		}
        	}
        	else
        	{
        		status 							= 	false;
        	}
        }
        else
        {
        	status 								= 	true;
        }
		return status;
	}

	/**
	 * Closes the date panel on any touch of a listened view; if the country panel is open, the
	 * current selection is committed first. Returning false lets the touched field still take
	 * focus.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		mDatePickerLayout.setVisibility(View.GONE);
		if (mCountryPickerLayout.isShown())
		{
			mCountryPickerLayout.setVisibility(View.GONE);
			mPickerView.setVisibility(View.GONE);
			getCountry(countries);
        } 
        return false;
	}
	
	/**
	 * Reloads the shared user and fills the form. A "google" birthday arrives as "yyyy-MM-dd" and
	 * is rewritten as "dd/MM/yyyy", kept as is if it cannot be parsed; other types are expected to
	 * be "dd/MM/yyyy" already.
	 */
	public void updateUi() 
	{
		ralberexUser 							= signUpActivity.app.getRalberexUser();
		if(ralberexUser != null)
		{ 
			if(ralberexUser.getDob() != null && ralberexUser.getDob().length()>0 )
			{
				Date 						date 			= null ;
				if(ralberexUser.getAccountType().equalsIgnoreCase("google"))
				{
					SimpleDateFormat 		format 			= new SimpleDateFormat("yyyy-MM-dd");
					try{
	
							date 			= format.parse(ralberexUser.getDob());
	
						}
					catch(ParseException ee){
							ee.printStackTrace();
						}
					SimpleDateFormat 		ralberexFormat 	= new SimpleDateFormat("dd/MM/yyyy");
					
					String 					dateString 		= date != null ? ralberexFormat.format(date) : ralberexUser.getDob();
					ralberexUser.setDob(dateString);
					mDateArray 								= dateString.split("/");
				}
				else
				{
					mDateArray 								= ralberexUser.getDob().split("/");
				}
				 
				 // Only a three-part date restores the pickers; setting isDateset first makes the
				 // picker setup use these parsed fields.
				 if(mDateArray != null && mDateArray.length >  2)
				 { 
					 isDateset 			= 	true;
					 if(!mDateArray[1].equalsIgnoreCase(""))
		 			 {
						 if(Integer.parseInt(mDateArray[1]) <10)
						 {
							 // A zero-padded month such as "03" uses its second character, 3, and
							 // is made zero-based, giving 2.
							 month 		= 	Integer.parseInt(mDateArray[1].substring(1,2)) - 1;
						 }
						 else
						 {
							 month 		= 	Integer.parseInt(mDateArray[1]) - 1;
						 }
						initializeMonthPicker(mMonthPicker);
		 			 }
					 if(!mDateArray[0].equalsIgnoreCase(""))
		 			 {
						 if(Integer.parseInt(mDateArray[0]) <10)
						 {
							 day 		= 	Integer.parseInt(mDateArray[0].substring(1,2));
						 }
						 else
						 {
							 day 		= 	Integer.parseInt(mDateArray[0]);
						 }
		 			 }
					 if(!mDateArray[2].equalsIgnoreCase(""))
		 			 {
						 year 			= 	Integer.parseInt(mDateArray[2]);
		 			 }
				 }
				// The day and year pickers are rebuilt after the fields are parsed so their ranges
				// and values match the restored date.
				initializeDatePicker(mDatePicker);
				initializeYearPicker(mYearPicker);
				setBirthDayValue(mBirthday,ralberexUser.getDob());
			}
			setValueToET(mName, ralberexUser.getName());
			setValueToTV(mGender, ralberexUser.getGender());
		}
	}
	
	/**
	 * Returns the device's default time zone ID, which setValues stores on the user.
	 */
	public String getDeviceTimeZone()
	{
		String timezoneID 					= 	TimeZone.getDefault().getID();
		return timezoneID;
	}
	
	/**
	 * Toggles the country panel. Closing commits the picker's selection to the label. Opening
	 * closes the date panel, swaps the label for the editable field prefilled with the current
	 * country, focuses a dummy field, and one second later focuses the real field, which attaches
	 * the filter watcher through focusChangedListener.
	 */
	public void onClickCountryViewLayout()
	{
		KeyBoardUtils.hideKeyBoard(getActivity());
		
		if (mCountryPickerLayout.isShown())
		{
			getCountry(countries);
			mCountryPickerLayout.setVisibility(View.GONE);
			mPickerView.setVisibility(View.GONE);
		}
		else
		{
			mCountryPickerLayout.setVisibility(View.VISIBLE);
			mDatePickerLayout.setVisibility(View.GONE);
			mCountryText.setVisibility(View.GONE);
			mCountry.setVisibility(View.VISIBLE);
			mCountry.setText(mCountryText.getText());
			editTextRequstFocus(mCountryDummy);
			final Handler handler 			= 	new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
            	  editTextRequstFocus(mCountry);
              }
            }, 1000);
			mCountryPickerLayout.setVisibility(View.VISIBLE);
			mCountryPicker.setVisibility(View.VISIBLE);
			mPickerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the form into ralberexUser: the name is lowercased, the birthday is taken from the
	 * label text, and an unchosen gender ("select" or empty) is stored as "male" with actual
	 * gender "no", otherwise "yes". The username is the e-mail for "ralberex" accounts and is left
	 * unchanged for the others.
	 */
	public void setValues() {
		ralberexUser.setName(mName.getText().toString().trim().toLowerCase());
		ralberexUser.setDob(mBirthday.getText().toString().trim());
		ralberexUser.setPassword(mPassword.getText().toString().trim());
		String gender				=	selectedGender.trim();
		if(gender.equalsIgnoreCase("select") || gender.length()== 0)
		{ 
			gender = "male";
			ralberexUser.setActualGender("no");
		}
		else
		{
			ralberexUser.setActualGender("yes");
		}
		ralberexUser.setGender(gender);
		ralberexUser.setCity(mCity.getText().toString().trim());
		ralberexUser.setCountry(mCountryText.getText().toString().trim());
		ralberexUser.setTimezone(getDeviceTimeZone());
		if(accountType.equalsIgnoreCase("ralberex"))
		{
			ralberexUser.setUserName(mEmail.getText().toString().trim());
		}
		else
		{
			ralberexUser.setUserName(ralberexUser.getUserName());
		}
	}

	/**
	 * Returns true when it used the back press to close an open date panel, false when the caller
	 * should handle it.
	 */
	public boolean onBack()
	{
		boolean status					=	false;
		if (mDatePickerLayout.getVisibility() == View.VISIBLE)
		{
			mDatePickerLayout.setVisibility(View.GONE);
			status 						= true;
		}
		
		return status;
	}
	
	/**
	 * Reports whether the date panel is currently visible.
	 */
	public boolean isVisibleView()
	{
		boolean status					=	false;
		if (mDatePickerLayout.getVisibility() == View.VISIBLE)
		{
			status 						=	true;
		}
		return status;
	}
	
}
