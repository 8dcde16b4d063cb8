/*
 * Third sign-up step, which collects city, country and device time zone into the shared user
 * object. Countries come asynchronously from getCountryList into a NumberPicker. While the country
 * field has focus, typing filters the list by prefix and rebuilds the picker 300 ms later. Opening
 * the picker swaps the country label for an editable field; closing it by tap, touch or city focus
 * commits the picker's current entry through getCountry. "Next" validates, stores the fields and
 * shows a registration dialog whose confirm button validates again and registers according to
 * account type.
 */
package com.ralberex.app.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

public class FragmentSignUpLocationInfo extends BaseHomeFragment implements View.OnClickListener, View.OnTouchListener{

	private TextView mNextStep = null;
	private TextView mScreenTitle = null;
	private TextView mTimeZone = null;
	private RelativeLayout mBottomBar = null;
	private TextView mCountryText = null;
	private EditText mCity = null;
	private EditText mCountry = null;
	/**
	 * Shared user from the application; getCountry and onClickNextStep write into it, and onResume
	 * reads city and country back from it.
	 */
	private RalberexUser ralberexUser = null;
	private BaseActivity mActivity;
	private Dialog quickActionRegister = null;
	private View mPickerView;
	private ImageView mFaceBookImage = null;
	private ImageView mGooglePlusImage = null;
	private ImageView mRalberexImage = null;
	public NumberPicker mCountryPicker = null;
	public RelativeLayout mCountryPickerLayout = null;
	private SignUpActivity signUpActivity = null;
	private ViewGroup layout = null;
	/**
	 * Full country list from the async callback; it stays null until that callback runs, and the
	 * filter and validateInput read it.
	 */
	private String[] mCountryArray = null;
	private CountryFilter countryFilter = null;
	/**
	 * List currently shown in the picker, possibly a filtered subset; getCountry indexes into
	 * this, not into mCountryArray.
	 */
	private String[] countries = new String[]{};
	public TextView mSgnCity;
	public TextView mSgnCountry;
	private RelativeLayout mRootLayout;
	private RalberexHomeActivity ralberexHomeActivity;
	
	String mEventId = "";
	
	/**
	 * Tapping the picker's text behaves like tapping the country label, which toggles the picker.
	 */
	NumberPicker.OnTextClickListener pickerTextClickListener =  new NumberPicker.OnTextClickListener() {

		@Override
		public void onClickInputText(NumberPicker picker) {
			onClickCountryViewLayout();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout  = (RelativeLayout) inflater.inflate(R.layout.fragment_signup_third, null);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Assigned before initViews because initViews calls mActivity.getCountryList; initViews in
		// turn sets signUpActivity, which addQuickActionToRegister and initAccountType need, so
		// this order matters.
		mActivity = (BaseActivity)getActivity();
		initViews(layout);		
		addQuickActionToRegister();
		initListeners();
		initAccountTypeImages(layout);
		initAccountType();
		getDeviceTimeZone();

		return layout;
	}

	private void initAccountTypeImages(ViewGroup laGroup){
		mFaceBookImage = (ImageView) laGroup.findViewById(R.id.login_with_facebook);
		mGooglePlusImage = (ImageView) laGroup.findViewById(R.id.login_with_googleplus);
		mRalberexImage = (ImageView) laGroup.findViewById(R.id.login_with_ralberex);
	}

	/**
	 * Highlights the icon that matches the account type; a null user or any other type highlights
	 * nothing.
	 */
	private void initAccountType(){

		if(ralberexUser != null){
			if("ralberex".equals(ralberexUser.getAccountType())){
				signUpActivity.setBackgroundToViews(mRalberexImage);
			}
			else if("facebook".equals(ralberexUser.getAccountType())){
				signUpActivity.setBackgroundToViews(mFaceBookImage);
			}
			else if("google".equals(ralberexUser.getAccountType())) {
				signUpActivity.setBackgroundToViews(mGooglePlusImage);
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();	
		initAccountType();		
		// Reloads city and country from the shared user so values set earlier reappear after
		// returning to this step.
		if(ralberexUser != null){
			setValueToText(mCity, ralberexUser.getCity());			
			setValueToText(mCountryText, ralberexUser.getCountry());
		}
		FlurryAgent.endTimedEvent("Signup_Step_Three");
		FlurryAgent.logEvent("Signup_Step_Three", true);		
		signUpActivity.closeEvent(mEventId);
		mEventId = signUpActivity.createPageEvent("Signup_Step_Three");
	}

	@Override
	public void onPause() {
		super.onPause();		
		signUpActivity.closeEvent(mEventId);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FlurryAgent.endTimedEvent("Signup_Step_Three");
	}

	public void initViews(ViewGroup layout) {	

		signUpActivity = (SignUpActivity) getActivity();
		ralberexUser = signUpActivity.app.getRalberexUser();

		mCity = (EditText)layout.findViewById(R.id.city);
		mCountry = (EditText)layout.findViewById(R.id.country);
		mCountryText = (TextView)layout.findViewById(R.id.countrytv);
		mTimeZone = (TextView)layout.findViewById(R.id.timezone);
		mBottomBar = (RelativeLayout)layout.findViewById(R.id.bottomarbar);
		mNextStep = (TextView)layout.findViewById(R.id.bottom_text);
		mScreenTitle = (TextView)layout.findViewById(R.id.screen_title);
		mPickerView = (View)layout.findViewById(R.id.pickerview);
		mNextStep.setText(getString(R.string.go_ralberex));	
		mScreenTitle.setText(getString(R.string.signup));
		mRootLayout = (RelativeLayout)layout.findViewById(R.id.rootlayout);

		mSgnCity = ((TextView)layout.findViewById(R.id.signup_city));
		mSgnCountry = ((TextView)layout.findViewById(R.id.tv_signup_country));
		mCountryPickerLayout = (RelativeLayout)layout.findViewById(R.id.signupcountrypicker_layout);
		mCountryPicker = (NumberPicker)layout.findViewById(R.id.signupcountryPicker);



		if(ralberexUser != null){
			setValueToText(mCity, ralberexUser.getCity());			
			setValueToText(mCountryText, ralberexUser.getCountry());
		}
		// Until this callback fires, countryFilter is null, so typing filters nothing and the
		// picker stays empty.
		mActivity.getCountryList(new BaseActivity.CountryListListener() {

			@Override
			public void resultSet(String[] values) {
				countryFilter = new CountryFilter();
				mCountryArray = values;
				initializeCountryPicker(mCountryPicker, mCountryArray);			
			}
		});



	}	

	/**
	 * The parameter shadows the field of the same name; storing it in this.countries keeps
	 * getCountry indexing the same array the picker displays.
	 */
	private void initializeCountryPicker(final NumberPicker mCountryPicker,final String[] countries) {

		this.countries = countries;
		// Displayed values are cleared before the range changes and set again afterwards, so the
		// old array is never paired with the new range; a filtered list of 3 gives range 0..2.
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

		// Scrolling commits the value at once and detaches the text watcher; the focus listener
		// attaches it again when the field next gains focus.
		mCountryPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {			

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				mCountry.removeTextChangedListener(countryTextWatcher);	
				getCountry(countries);
				mCity.clearFocus();
			}
		});			

		// Set again on every rebuild, including after filtering, and each call replaces the
		// previous listener; Enter moves focus from country to city.
		mCountry.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					mCountry.clearFocus();
					mCity.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

	}


	/**
	 * Commits the selected entry, e.g. a filtered list ["Chad","Chile","China"] at value 1 gives
	 * "Chile". It shows the label, hides the edit field and writes the country to the user.
	 */
	private void getCountry(String[] countries){

		String country = countries[mCountryPicker.getValue()];
		mCountryText.setVisibility(View.VISIBLE);
		mCountryText.setText(country);
		mCountry.setVisibility(View.GONE);
		ralberexUser.setCountry(country);

	}

	public void initListeners() {
		//Layout Click
		mBottomBar.setOnClickListener(this);

		//Button Click
		mNextStep.setOnClickListener(this);

		//TexView Click
		mSgnCity.setOnClickListener(this);
		mSgnCountry.setOnClickListener(this);

		//TextView, EditText Click
		mCountryText.setOnClickListener(this);
		mCountry.setOnClickListener(this);

		//EditText FocusChange
		mCountry.setOnFocusChangeListener(focusChangedListener);
		mCountry.addTextChangedListener(countryTextWatcher);

		//View Touch
		mCity.setOnTouchListener(this);
		mNextStep.setOnTouchListener(this);
		mRootLayout.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) 
		{
		case R.id.bottom_text:
			if (validateInput()) {
				onClickNextStep(v);	
			}	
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
		default:
			break;
		}


	}




	/**
	 * Toggles the picker. If it is open, the current entry is committed and the picker hidden.
	 * Otherwise the label is swapped for the edit field, prefilled with the current country,
	 * focused with the keyboard shown, and the picker is revealed.
	 */
	public void onClickCountryViewLayout() {

		KeyBoardUtils.hideKeyBoard(getActivity());
		if(mCountryPickerLayout .isShown())
		{
			getCountry(countries);
			mCountryPickerLayout.setVisibility(View.GONE);
			mPickerView.setVisibility(View.GONE);
		}
		else{

			mCountryPickerLayout.setVisibility(View.VISIBLE);

			mCountryText.setVisibility(View.GONE);
			mCountry.setVisibility(View.VISIBLE);
			mCountry.setText(mCountryText.getText());
			mCountry.requestFocus();

			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mCountry, InputMethodManager.SHOW_IMPLICIT);

			mCountryPickerLayout .setVisibility(View.VISIBLE);
			mCountryPicker.setVisibility(View.VISIBLE);
			mPickerView.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Moving to city commits the picker's entry only if the picker was open, then always hides the
	 * picker and drops country focus.
	 */
	private void editTextRequstFocus(EditText editText) {
		editText.requestFocus();

		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);				
		if(mCountryPickerLayout.isShown()){
			getCountry(countries);
		}
		mCountryPickerLayout.setVisibility(View.GONE);
		mPickerView.setVisibility(View.GONE);
		mCountry.clearFocus();

	}

	/**
	 * The watcher is attached only while the country field has focus, so filtering follows typing
	 * in that field.
	 */
	private View.OnFocusChangeListener focusChangedListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			if (hasFocus) {
				editText.addTextChangedListener(countryTextWatcher);
			} else {
				editText.removeTextChangedListener(countryTextWatcher);
			}
		}
	};

	protected TextWatcher countryTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(final CharSequence s, int start,int before, int count) {

			// Text changes made before the country list arrives are ignored because the filter
			// does not exist yet.
			if (countryFilter != null) {
				countryFilter.filter(s);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};



	/**
	 * Case-insensitive prefix match over the full list: "ch" keeps "Chad" and "Chile" but not
	 * "French Guiana". An empty constraint returns every country. android.widget.Filter runs
	 * performFiltering on a worker thread and publishResults on the UI thread.
	 */
	private class CountryFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();

			final ArrayList<String> list = new ArrayList<String>();
			final ArrayList<String> nlist = new ArrayList<String>();

			for(String product : mCountryArray){
				nlist.add(product);
			}

			if (filterString != null && filterString.toString().length() > 0) {
				ArrayList<String> filterableString = nlist;
				for (int i = 0; i < filterableString.size(); i++) {
					String product = filterableString.get(i);
					if (product.toLowerCase().startsWith(filterString.toString())) {
						list.add(product);
					}
				}
				results.count = list.size();
				results.values = list;

			} else {
				results.values = nlist;
				results.count = nlist.size();

			}
			return results;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			ArrayList<String> countryData = (ArrayList<String>) results.values;
			LogUtils.verboseMsg("Data" + countryData);

			LogUtils.verboseMsg("Data Size" + countryData.size());

			final String[] countries = new String[countryData.size()];
			for (int i = 0; i < countryData.size(); i++) {
				countries[i] = countryData.get(i);
			}

			// An empty match leaves the picker as it was, so a prefix with no hits keeps the
			// previous list.
			if(countries.length > 0){

				// Created in publishResults, so the delayed rebuild runs on the UI thread 300 ms
				// later.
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
	 * Builds the registration dialog once, when the view is created; onClickNextStep only shows
	 * it. "change now" opens the system date settings. "have it" validates again, then registers
	 * with the user name for ralberex accounts or signUpActivity.email for google. Other types, or
	 * a null user, only dismiss the dialog.
	 */
	public void addQuickActionToRegister(){

		View popUpView = getActivity().getLayoutInflater().inflate(R.layout.popup_registration, null);
		quickActionRegister = signUpActivity.getQuickActionDialog(popUpView);
		TextView changeNw = (TextView)quickActionRegister.findViewById(R.id.change_now);
		TextView haveIt = (TextView)quickActionRegister.findViewById(R.id.have_it);

		changeNw.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				signUpActivity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
			}});

		haveIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (validateInput()) {
					quickActionRegister.dismiss();
					if(ralberexUser != null){
						if("ralberex".equals(ralberexUser.getAccountType())){		
							signUpActivity.registerAccount(ralberexUser.getUserName());		
						}
						else if("google".equals(ralberexUser.getAccountType())) {		
							signUpActivity.registerAccount(signUpActivity.email);			
						}						
					}	
				}


			}
		});

	}

	/**
	 * Copies the trimmed city, country and time zone into the shared user before showing the
	 * dialog, so the later registration sees these values.
	 */
	public void onClickNextStep(View v) {
		ralberexUser.setCity(mCity.getText().toString().trim());
		ralberexUser.setCountry(mCountryText.getText().toString().trim());
		ralberexUser.setTimezone(mTimeZone.getText().toString().trim());		
		quickActionRegister.show();		
		mActivity.showActivity("goRalberex");	
		mActivity.getAds("goRalberex");		
		BKUtilLogger.showErrorLog("bk_test", "GOCUckuu");		
	}

	/**
	 * Returns true only if all three fields are non-empty and the untrimmed country label exactly
	 * matches an entry of the full list; the match is case-sensitive. Each failure shows its own
	 * alert.
	 */
	public boolean validateInput() {

		boolean validate = false;
		String city = mCity.getText().toString().trim();
		String country = mCountryText.getText().toString().trim();
		String Timezone = mTimeZone.getText().toString().trim();

		if (city.isEmpty() || country.isEmpty() || Timezone.isEmpty()) {
			signUpActivity.showInfoAlert(getString(R.string.enter_all_details), 0, RalberexConstants.OK, null);
		}
		else {
				ArrayList<String> countryList = new ArrayList<String>(Arrays.asList(mCountryArray));
				if(countryList.contains(mCountryText.getText().toString())){
				validate = true;
				}
				else {
					mActivity.showInfoAlert(getString(R.string.valid_country), 0, RalberexConstants.OK, null);
					}
			}

		return validate;

	}

	/**
	 * Uses the device's default zone id, e.g. "Europe/Paris"; nothing on this screen edits it.
	 */
	public void getDeviceTimeZone(){
		mTimeZone.setText(TimeZone.getDefault().getID());
	}

	/**
	 * A null value clears the text, and focus is cleared in every case.
	 */
	public void setValueToText(TextView tv,String value){

		if(tv != null && value != null){
			tv.setText(value);
		}
		else {
			tv.setText("");
		}
		tv.clearFocus();
	}

	/**
	 * Any touch on city, next or the root closes an open picker and commits its entry. Returning
	 * false lets the view go on with its normal handling, so city still gains focus and next still
	 * gets its click.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(mCountryPickerLayout .isShown()){
			mCountryPickerLayout.setVisibility(View.GONE);
			mPickerView.setVisibility(View.GONE);
			getCountry(countries);
		}

		return false;
	}

}
