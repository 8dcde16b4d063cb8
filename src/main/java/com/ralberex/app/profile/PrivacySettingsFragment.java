/*
 * Shows a privacy settings screen with four rows set from three-position pickers and a fifth
 * review row that toggles between two values, then saves them through the user service. Display
 * labels and server values come from two parallel string resource arrays indexed by the picker
 * value, and each update...Text method keeps a selected...Type field in step with its picker and
 * row label. onCreateView reads the special flag, builds the views, sets the pickers to index 0,
 * then loads the logged user's saved values over them. Saving runs once the hold progress bar
 * completes; on success it logs an analytics event, notifies the target fragment and uploads two
 * of the values as user info.
 */
package com.ralberex.app.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class PrivacySettingsFragment extends BaseHomeFragment implements
		View.OnClickListener {

	/**
	 * rootView is kept across onCreateView calls, so the inflated hierarchy and its picker state
	 * are reused instead of rebuilt.
	 */
	private RelativeLayout rootView = null, mHoldLayout = null;

	private TextView mHoldText = null, mTitleText = null;

	public NumberPicker mAlarmPicker = null, mPicPicker = null,
			mBuddyPicker = null, mStuffPicker = null;

	public RelativeLayout mAlarmPickerLayout = null, mPicPickerLayout = null,
			mBuddyPickerLayout = null, mStuffPickerLayout = null;

	public RelativeLayout mAlarmLayout = null, mPicLayout = null,
			mBuddyLayout = null, mStuffLayout = null, mReviewLayout = null;

	public FrameLayout mDummyFrameLayout = null;

	// text views showing the selected setting of each row
	private TextView mAlarm = null, mDailyPics = null, mBuddies = null,
			mStuff = null, mReviews = null;

	/**
	 * Holds the labels shown to the user; settingsArraytoServer at the same index holds the value
	 * sent to the server, so both must stay in the same order.
	 */
	private String[] settingsArray = null;

	/**
	 * Server-side values of the current picker selections, filled by the update...Text methods;
	 * initializePickers calls each once, so they are set before any save.
	 */
	private String selectedAlarmType = null, selectedPicType = null,
			selectedBuddyType = null, selectedStuffType = null;

	/**
	 * A value of "yes" in any case shows the review row; the preference default "no" hides it.
	 */
	private String isSpecial = "";
	private String[] settingsArraytoServer;

	private RelativeLayout mSave;
	private TextView mSaveText;
	private ProgressBar mSaveProgressBar;

	/**
	 * Stays empty unless the profile supplies a review value or changeReview is used, and is sent
	 * as is on save.
	 */
	private String selectedReviewType = "";
	private View mReviewLineView;
	
	NumberPicker.OnTextClickListener pickerClickListener = new NumberPicker.OnTextClickListener() {

		@Override
		public void onClickInputText(NumberPicker picker) {
			// Tapping a picker's selected text closes that picker's panel and copies its value
			// into the row; ids other than the four pickers are ignored.
			switch (picker.getId()) {
			case R.id.alarmPicker:
				mAlarmPickerLayout.setVisibility(View.GONE);
				updateAlarmText();
				break;

			case R.id.picPicker:
				mPicPickerLayout.setVisibility(View.GONE);
				updateDialyPicText();
				break;
			case R.id.buddiesPicker:
				mBuddyPickerLayout.setVisibility(View.GONE);
				updateBuddyText();
				break;
			case R.id.stuffPicker:
				mStuffPickerLayout.setVisibility(View.GONE);
				updateStuffText();
				break;
			}
		}
	};
	String mEventId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_privacy_settings, container, false);
			// Must be read before initViews, which decides the review row's visibility from it.
			isSpecial = SharedPreferencesUtils.readString(mActivity,
					"special", "no");
			// Order matters: initViews loads the string arrays and views, initializePickers needs
			// both, and setDatatoUI then overwrites the default index 0 with saved values.
			initViews(rootView);
			initListeners();
			initObjects();
			initializePickers();
			setDatatoUI();
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container; adding it again otherwise throws IllegalStateException.
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private void setDatatoUI() {
		RalberexUser userProfileData = mActivity.app.getUserServices()
				.getLoggedUserPofileData();
		// With no profile or an empty id, the pickers stay at index 0 and the review row stays
		// blank.
		if (userProfileData != null && userProfileData.getId().length() > 0) {
			if (userProfileData.getMyAlarms().length() != 0) {
				int index = 0;
				// Case-insensitive linear search over the server values; if none matches, index
				// stays 0. Example: a stored value equal to settingsArraytoServer[2] ignoring case
				// puts the picker at 2 and the row shows settingsArray[2].
				for (int i = 0; i < settingsArraytoServer.length; i++) {
					if (userProfileData.getMyAlarms().equalsIgnoreCase(
							settingsArraytoServer[i])) {
						index = i;
						break;
					}
				}
				// The row text is refreshed explicitly right after setValue instead of relying on
				// the change listener.
				mAlarmPicker.setValue(index);
				updateAlarmText();
			}
			if (userProfileData.getDailyPics().length() != 0) {
				int index = 0;
				for (int i = 0; i < settingsArraytoServer.length; i++) {
					if (userProfileData.getDailyPics().equalsIgnoreCase(
							settingsArraytoServer[i])) {
						index = i;
						break;
					}
				}
				mPicPicker.setValue(index);
				updateDialyPicText();
			}
			if (userProfileData.getBuddies().length() != 0) {
				int index = 0;
				for (int i = 0; i < settingsArraytoServer.length; i++) {
					if (userProfileData.getBuddies().equalsIgnoreCase(
							settingsArraytoServer[i])) {
						index = i;
						break;
					}
				}
				mBuddyPicker.setValue(index);
				updateBuddyText();
			}
			if (userProfileData.getStuff().length() != 0) {
				int index = 0;
				for (int i = 0; i < settingsArraytoServer.length; i++) {
					if (userProfileData.getStuff().equalsIgnoreCase(
							settingsArraytoServer[i])) {
						index = i;
						break;
					}
				}
				mStuffPicker.setValue(index);
				updateStuffText();
			}
			if (userProfileData.getReviews().length() != 0) {
				// Unlike the picker rows, the review value is kept verbatim and not matched
				// against an array.
				selectedReviewType = userProfileData.getReviews();
				updateReviewText();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Drops the target fragment link so it is not written into the saved state.
		setTargetFragment(null, -1);
	}

	/**
	 * Initializes the GUI components of the privacy settings screen.
	 * 
	 * @param rootView
	 */
	private void initViews(View rootView) {
		settingsArray = mActivity.getResources().getStringArray(
				R.array.privacy_settings_array);
		settingsArraytoServer = mActivity.getResources().getStringArray(
				R.array.privacy_settings_array_to_server);

		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mTitleText.setText(mActivity.getString(R.string.privacy_settings));

		mHoldText = (TextView) rootView.findViewById(R.id.save);
		mHoldText.setText(mActivity.getResources().getString(
				R.string.hold_here_to_save));

		mHoldLayout = (RelativeLayout) rootView
				.findViewById(R.id.hold_to_save);

		mAlarm = (TextView) rootView.findViewById(R.id.alarms_et);
		mDailyPics = (TextView) rootView.findViewById(R.id.daily_pics_et);
		mBuddies = (TextView) rootView.findViewById(R.id.buddies_et);
		mStuff = (TextView) rootView.findViewById(R.id.stuff_et);
		mReviews = (TextView) rootView.findViewById(R.id.review_et);

		mReviewLayout = (RelativeLayout) rootView
				.findViewById(R.id.review_layout);
		mAlarmLayout = (RelativeLayout) rootView
				.findViewById(R.id.alarms_layout);
		mPicLayout = (RelativeLayout) rootView.findViewById(R.id.pics_layout);
		mBuddyLayout = (RelativeLayout) rootView
				.findViewById(R.id.buddies_layout);
		mStuffLayout = (RelativeLayout) rootView
				.findViewById(R.id.stuff_layout);
		mReviewLineView = (View) rootView.findViewById(R.id.review_view_height);
		// Both the review row and its divider line follow the special flag together.
		if(isSpecial.equalsIgnoreCase("yes")){
			mReviewLayout.setVisibility(View.VISIBLE);
			mReviewLineView.setVisibility(View.VISIBLE);
		}
		else{
			mReviewLayout.setVisibility(View.GONE);
			mReviewLineView.setVisibility(View.GONE);
		}

		mAlarmPickerLayout = (RelativeLayout) rootView
				.findViewById(R.id.alarmpicker_layout);
		mPicPickerLayout = (RelativeLayout) rootView
				.findViewById(R.id.picpicker_layout);
		mBuddyPickerLayout = (RelativeLayout) rootView
				.findViewById(R.id.buddiespicker_layout);
		mStuffPickerLayout = (RelativeLayout) rootView
				.findViewById(R.id.stuffpicker_layout);

		mAlarmPicker = (NumberPicker) rootView.findViewById(R.id.alarmPicker);
		mPicPicker = (NumberPicker) rootView.findViewById(R.id.picPicker);
		mBuddyPicker = (NumberPicker) rootView.findViewById(R.id.buddiesPicker);
		mStuffPicker = (NumberPicker) rootView.findViewById(R.id.stuffPicker);

		mDummyFrameLayout = (FrameLayout) rootView.findViewById(R.id.dummyFrame);
		
		// Same view as mHoldLayout; both use R.id.hold_to_save.
		mSave=(RelativeLayout)rootView.findViewById(R.id.hold_to_save);
		mSaveText = (TextView) rootView.findViewById(R.id.save);
		mSaveProgressBar = (ProgressBar) rootView.findViewById(R.id.hold_save_progress_bar); 
		// mSaveText is the same view as mHoldText (both R.id.save), so this text replaces the hold
		// text set earlier.
		mSaveText.setText(getResources().getString(R.string.save));
	}

	/**
	 * Attach all the listeners(on click or ...) for the UI components
	 */
	private void initListeners() {

		mAlarmLayout.setOnClickListener(this);
		mPicLayout.setOnClickListener(this);
		mBuddyLayout.setOnClickListener(this);
		mStuffLayout.setOnClickListener(this);
		mReviewLayout.setOnClickListener(this);
		mDummyFrameLayout.setOnClickListener(this);
		// Save has its own listener; the row layouts and the dummy frame route to onClick.
		mSave.setOnClickListener(saveClickListener);

	}

	private void initObjects() {	}

	/**
	 * Setting every picker to 0 and syncing its text guarantees non-null selected values even when
	 * no profile data loads.
	 */
	private void initializePickers() {

		initializeAlarmPicker(mAlarmPicker);
		initializePicPicker(mPicPicker);
		initializeBuddyPicker(mBuddyPicker);
		initializeStuffPicker(mStuffPicker);

		updateAlarmText();
		updateDialyPicText();
		updateBuddyText();
		updateStuffText();
	}

	@SuppressLint("InlinedApi")
	private void initializeAlarmPicker(NumberPicker mAlarmPicker) {
		// Values 0 to 2 index both string arrays directly, so each array needs at least three
		// entries.
		mAlarmPicker.setMaxValue(2);
		mAlarmPicker.setMinValue(0);
		mAlarmPicker.setValue(0);
		// Blocking descendant focus keeps the picker's inner text from taking focus, so a tap on
		// it reaches the text click listener.
		mAlarmPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mAlarmPicker.setFocusable(false);
		// Scrolling past 2 wraps back to 0 and the reverse.
		mAlarmPicker.setWrapSelectorWheel(true);
		mAlarmPicker.setFocusableInTouchMode(false);
		mAlarmPicker.setOnTextClickListener(pickerClickListener);
		mAlarmPicker.setDisplayedValues(settingsArray);
		// Each wheel change updates the row and selected value at once, so the choice holds even
		// if the panel is closed without tapping the text.
		mAlarmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				updateAlarmText();
			}
		});

	}

	private void updateAlarmText() {
		// Example: picker value 1 sets selectedAlarmType to settingsArraytoServer[1] and shows
		// settingsArray[1].
		selectedAlarmType = settingsArraytoServer[mAlarmPicker.getValue()];
		mAlarm.setText(settingsArray[mAlarmPicker.getValue()]);
	}

	@SuppressLint("InlinedApi")
	private void initializePicPicker(NumberPicker mPicPicker) {
		// Configured the same way as the alarm picker, with the same arrays and click listener.
		mPicPicker.setMaxValue(2);
		mPicPicker.setMinValue(0);
		mPicPicker.setValue(0);
		mPicPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPicPicker.setFocusable(false);
		mPicPicker.setWrapSelectorWheel(true);
		mPicPicker.setFocusableInTouchMode(false);
		mPicPicker.setOnTextClickListener(pickerClickListener);
		mPicPicker.setDisplayedValues(settingsArray);
		mPicPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDialyPicText();
			}
		});

	}

	private void updateDialyPicText() {
		selectedPicType = settingsArraytoServer[mPicPicker.getValue()];
		mDailyPics.setText(settingsArray[mPicPicker.getValue()]);
	}

	@SuppressLint("InlinedApi")
	private void initializeBuddyPicker(NumberPicker mBuddyPicker) {
		mBuddyPicker.setMaxValue(2);
		mBuddyPicker.setMinValue(0);
		mBuddyPicker.setValue(0);
		mBuddyPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mBuddyPicker.setFocusable(false);
		mBuddyPicker.setWrapSelectorWheel(true);
		mBuddyPicker.setFocusableInTouchMode(false);
		mBuddyPicker.setOnTextClickListener(pickerClickListener);
		mBuddyPicker.setDisplayedValues(settingsArray);
		mBuddyPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateBuddyText();
			}
		});
	}

	private void updateBuddyText() {
		selectedBuddyType = settingsArraytoServer[mBuddyPicker.getValue()];
		mBuddies.setText(settingsArray[mBuddyPicker.getValue()]);
	}

	@SuppressLint("InlinedApi")
	private void initializeStuffPicker(NumberPicker mStuffPicker) {
		mStuffPicker.setMaxValue(2);
		mStuffPicker.setMinValue(0);
		mStuffPicker.setValue(0);
		mStuffPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mStuffPicker.setFocusable(false);
		mStuffPicker.setWrapSelectorWheel(true);
		mStuffPicker.setFocusableInTouchMode(false);
		mStuffPicker.setOnTextClickListener(pickerClickListener);
		mStuffPicker.setDisplayedValues(settingsArray);
		mStuffPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateStuffText();
			}
		});
	}

	private void updateStuffText() {
		selectedStuffType = settingsArraytoServer[mStuffPicker.getValue()];
		mStuff.setText(settingsArray[mStuffPicker.getValue()]);
	}
	
	private void updateReviewText() {
		String[] array = mActivity.getResources().getStringArray(
				R.array.privacy_reviews_array);
		// Any case of "allow" shows the first label; every other value, including empty, shows the
		// second.
		if(selectedReviewType.equalsIgnoreCase("allow")){
			mReviews.setText(array[0]);
		}else{
			mReviews.setText(array[1]);
		}
	}
	
	
	

	/**
	 * Handle layout visibility, depending on the current state of layout.
	 * 
	 * @param mSettingsLayout
	 */
	public void onClickSettingsLayout(RelativeLayout mSettingsLayout) {
		// Toggles one picker panel while keeping at most one panel open.
		boolean isVisible = false;
		KeyBoardUtils.hideKeyBoard(getActivity());
		// isShown is true only when the panel and all its ancestors are visible.
		if (mSettingsLayout.isShown()) {
			mSettingsLayout.setVisibility(View.GONE);
		} else {
			isVisible = true;
			mSettingsLayout.setVisibility(View.VISIBLE);
		}
		// All four panels are hidden, including one just shown, so it is shown again below.
		// Example: alarm panel open, tap the buddies row: buddies was hidden, so all close and
		// only buddies reopens; tapping buddies again just closes it.
		mAlarmPickerLayout.setVisibility(View.GONE);
		mPicPickerLayout.setVisibility(View.GONE);
		mBuddyPickerLayout.setVisibility(View.GONE);
		mStuffPickerLayout.setVisibility(View.GONE);
		if (isVisible) {
			mSettingsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
		// Runs on every resume, including when the cached view is reattached.
		mAlarmPicker.updateInputTextView();
		mPicPicker.updateInputTextView();
		mBuddyPicker.updateInputTextView();
		mStuffPicker.updateInputTextView();
		
		// Closes any event tracked under mEventId before starting this screen's analytics events.
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("My_Privacy_Settings");
		mActivity.createPageEvent("My_Privacy_Settings");
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Ends the screen event opened in onResume.
		closeFlurryEvent("My_Privacy_Settings");
	}
	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	}

	private void updatePrivacySettings() {
		// The progress indicator and dummy frame stay up until jobDone hides both.
		showRalberexProgress(rootView);
		mActivity.showActivity("privacySettingsSave");
		mActivity.getAds("privacySettingsSave");
		mDummyFrameLayout.setVisibility(View.VISIBLE);
		// User id comes from shared preferences, empty if never stored.
		String userId = SharedPreferencesUtils.readString(mActivity,
				"userId", "");
		// A fresh user object carries only the five privacy values to the update call.
		RalberexUser ralberexUser = new RalberexUser();
		ralberexUser.setMyAlarm(selectedAlarmType);
		ralberexUser.setDailyPics(selectedPicType);
		ralberexUser.setBuddies(selectedBuddyType);
		ralberexUser.setStuff(selectedStuffType);
		ralberexUser.setReviews(selectedReviewType);
		// Declared final so the callback can read it; logged only when the save succeeds.
		final HashMap<String, String> privacyMap = new HashMap<String, String>();
		privacyMap.put("Privacy_My_Cuckuus", selectedAlarmType);
		privacyMap.put("Privacy_Buddies", selectedBuddyType);
		privacyMap.put("Privacy_Reviews", selectedReviewType);

		mActivity.app.getUserServices().updatePrivacySettings(userId,
				ralberexUser, new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte requestStatus,
							Object serviceResponse) {
						// Runs for every status, so the progress indicator is cleared on errors
						// too.
						dismissRalberexProgress(rootView);
						mDummyFrameLayout.setVisibility(View.GONE);
						// 100: saved, 101: server returned a message to show
						if (requestStatus == 100) {
							FlurryAgent.logEvent("Privacy_Settings",
									privacyMap);
							notifyTargetFragment(0,
									"myprofile", null);
							// Only the alarm and buddy types are sent as user info, under these
							// keys in an "others" bundle entry.
							HashMap<String, String> privacySettings= new HashMap<String, String>();
							privacySettings.put("MyRalberexType", selectedAlarmType);
							privacySettings.put("BuddyType", selectedBuddyType);
							Bundle dataUpdated = new Bundle();
							dataUpdated.putSerializable("others", privacySettings);
							
							// Upload is skipped when no instance exists; the callback only logs
							// when the upload reports success.
							if(QuadaVan.getBKInstance() !=null){
								QuadaVan.getBKInstance().setUserInfoBundle(dataUpdated, new BKUserInfoCallback() {
								
								@Override
								public void onUserInfoUploaded(boolean status) {
									if(status){
										BKUtilLogger.showErrorLog("bk_test", "userInfo======= uploaded");
									}
								}
							});
							}
						} else if (requestStatus == 101) {
							// For status 101 the response is cast to String and shown as a short
							// alert.
							String errmsg = (String) serviceResponse;
							mActivity.showInfoAlert(errmsg,
									Toast.LENGTH_SHORT, RalberexConstants.OK,
									null);
						} else
							mActivity.showErrorDailog(requestStatus,
									serviceResponse);
					}
				});
	}
	/**
	 * Links the end of the hold progress animation to the actual save.
	 */
	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {
		@Override
		public void onProgressComplete() {
			updatePrivacySettings();
		}
	};
	
	protected View.OnClickListener saveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // The save does not start here; it starts when AnimUtils reports completion through
			 // mProgressFillCallback.
			 AnimUtils.updateSaveProgressBar(mSaveProgressBar,mProgressFillCallback);
		}
	};
	
	
	@Override
	public void onClick(View v) {
		// Clicks on the dummy frame fall to the default branch and do nothing.
		switch (v.getId()) {
		case R.id.alarms_layout:
			onClickSettingsLayout(mAlarmPickerLayout);
			break;
		case R.id.pics_layout:
			onClickSettingsLayout(mPicPickerLayout);
			break;
		case R.id.buddies_layout:
			onClickSettingsLayout(mBuddyPickerLayout);
			break;
		case R.id.stuff_layout:
			onClickSettingsLayout(mStuffPickerLayout);
			break;
		case R.id.review_layout:
			changeReview();
			break;
		default:
			break;
		}
	}
	public void changeReview() {
		// String switch matches exactly and case-sensitively; other case variants and empty go to
		// the default branch.
		switch (selectedReviewType) {
		case "allow":
			selectedReviewType ="don't allow";
			updateReviewText();
			break;
		case "don't allow":
			selectedReviewType ="allow";
			updateReviewText();
			break;

		default:
			// Example: "" becomes "allow", "ALLOW" becomes "don't allow".
			selectedReviewType = selectedReviewType.equalsIgnoreCase("allow") ? "don't allow" : "allow";
			updateReviewText();
			break;
		}

	}
}
