/*
 * Hosts a profile area in which three header buttons swap the nested container between a profile
 * page, a settings page and a user search page. The launch arguments' "type" picks the first child
 * shown. mCurrentlyShowingFragment (0 profile, 1 settings, 2 search) is the shared state. It
 * drives the analytics and page events in createEvent and onDestroyView, and decides which child
 * receives onActivityResult. The root view is inflated only once; on later calls it is detached
 * from its old parent and returned again.
 */
package com.ralberex.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.utils.KeyBoardUtils;
import com.flurry.android.FlurryAgent;

public class UserProfileFragment extends BaseHomeFragment implements
		View.OnClickListener {

	private ViewGroup rootView = null;
	private LinearLayout myProfile = null, settings = null, search = null;
	private String requestType = "";
	/**
	 * Created on the first inflate and created again on every "my profile" tap.
	 */
	ProfileFragment fragment = null;
	ProfileSettingsFragment profileSettingsFragment = null;
	/**
	 * Starts at 0, the profile page, until a branch changes it; onSaveInstanceState stores it.
	 */
	private int mCurrentlyShowingFragment;
	String mEventId = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is created only once and reused afterwards
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_user_profile, container, false);
			initViews();
			// Views are looked up before listeners are attached, and fragment must exist before
			// getBundleData, whose branches call fragment.setArguments.
			initObjects();
			initListeners();
			fragment = ProfileFragment.newInstance(this);
			getBundleData();
		} else {
			// A view can have only one parent; adding it again without removing it first throws
			// IllegalStateException.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	private void getBundleData() {

		Bundle profileBundle1 = getArguments();

		if (profileBundle1 != null) {

			if (profileBundle1.containsKey("type")) {
				requestType = profileBundle1.getString("type");
			}

			// Example: "help_center" opens ProfileSettingsFragment with the same bundle. A bundle
			// with no "type" key leaves requestType empty, so the default branch opens
			// ProfileFragment.
			switch (requestType) {

			case "profile":
				fragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						fragment);
				break;
			case "invite_more_buddies":
				fragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						fragment);
				break;
			case "achievements":
				fragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						fragment);
				break;
			case "worldwide_ranking":
				profileSettingsFragment = new ProfileSettingsFragment();
				profileSettingsFragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						profileSettingsFragment);
				break;
			case "buddy_ranking":
				profileSettingsFragment = new ProfileSettingsFragment();
				profileSettingsFragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						profileSettingsFragment);
				break;
			case "snooze_ranking":
				profileSettingsFragment = new ProfileSettingsFragment();
				profileSettingsFragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						profileSettingsFragment);
				break;
			case "account_settings":
				profileSettingsFragment = new ProfileSettingsFragment();
				profileSettingsFragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						profileSettingsFragment);
				break;
			case "ralberex_settings":
				profileSettingsFragment = new ProfileSettingsFragment();
				profileSettingsFragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						profileSettingsFragment);
				break;
			case "help_center":
				profileSettingsFragment = new ProfileSettingsFragment();
				profileSettingsFragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						profileSettingsFragment);
				break;
			case "privacy_settings":
				profileSettingsFragment = new ProfileSettingsFragment();
				profileSettingsFragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						profileSettingsFragment);
				break;

			default:
				fragment.setArguments(profileBundle1);
				pushNestedFragments(R.id.nested_profile_fragment_container,
						fragment);
				break;
			}
			// Any settings branch sets index 1, so analytics and result forwarding target the
			// settings child.
			if (profileSettingsFragment != null) {
				mCurrentlyShowingFragment = 1;
			}
		} else {
			// With no arguments at all, ProfileFragment is pushed with no arguments of its own.
			pushNestedFragments(R.id.nested_profile_fragment_container,
					fragment);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews() {
		myProfile = (LinearLayout) rootView.findViewById(R.id.my_profile);
		settings = (LinearLayout) rootView.findViewById(R.id.profile_settings);
		search = (LinearLayout) rootView.findViewById(R.id.search);
		mActivity.setBackgroundToViews(myProfile);

	}

	private void initListeners() {
		myProfile.setOnClickListener(this);
		settings.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	private void initObjects() {
		
	}

	@Override
	public void onClick(View v) {
		// A new empty Bundle is passed, so the child sees none of the original launch type.
		Bundle b=new Bundle();
		KeyBoardUtils.hideKeyBoard(mActivity);
		mActivity.setBackgroundToViews(v);
		switch (v.getId()) {

		case R.id.my_profile:
			fragment = ProfileFragment.newInstance(this);
			// The index is set before createEvent because createEvent reads it to choose events.
			mCurrentlyShowingFragment = 0;
			createEvent();
			fragment.setArguments(b);
			pushNestedFragments(R.id.nested_profile_fragment_container,
					fragment);

			break;
		case R.id.search:
			// The search page is announced here, because createEvent's case 2 calls neither
			// showActivity nor getAds.
			mActivity.showActivity("findPeople");
			mCurrentlyShowingFragment = 2;
			createEvent();
			final ProfileSearchFragment profileSearchFragment = new ProfileSearchFragment();
			pushNestedFragments(R.id.nested_profile_fragment_container,
					profileSearchFragment);

			break;
		case R.id.profile_settings:
			mCurrentlyShowingFragment = 1;
			createEvent();
			profileSettingsFragment = new ProfileSettingsFragment();
			profileSettingsFragment.setArguments(b);
			pushNestedFragments(R.id.nested_profile_fragment_container,
					profileSettingsFragment);

			break;
		}

	}

	/**
	 * Opens settings from outside the header buttons, with no arguments; it also logs the
	 * "Invite_GooglePlus" event.
	 */
	public void opensettings() {
		this.mActivity.setBackgroundToViews(this.settings);
		mCurrentlyShowingFragment = 1;
		createEvent();
		FlurryAgent.logEvent("Invite_GooglePlus");
		profileSettingsFragment = new ProfileSettingsFragment();
		pushNestedFragments(R.id.nested_profile_fragment_container,
				profileSettingsFragment);
	}
	
	public void setAlphaValue(float value){
		myProfile.setAlpha(value);
	}

	@Override
	public void onResume() {
		super.onResume();
		((RalberexHomeActivity) getActivity()).mTabHost.getTabWidget()
				.getChildAt(3).setSelected(true);
		this.setRootView(rootView);
		createEvent();
		
	}
	
	// 0 = my profile, 1 = profile settings, 2 = user search
	private void createEvent() {
		// The previous page event is closed first, and each timed event is ended before it is
		// logged again, so a repeated visit does not overlap the earlier one.
		mActivity.closeEvent(mEventId);
		switch (mCurrentlyShowingFragment) {
		case 0:
			FlurryAgent.endTimedEvent("My_Profile");
			FlurryAgent.logEvent("My_Profile", true);
			mActivity.createPageEvent("My_Profile");
			mActivity.showActivity("profile");
			mActivity.getAds("profile");
			break;
		case 1:
			FlurryAgent.endTimedEvent("My_Profile_Settings");
			FlurryAgent.logEvent("My_Profile_Settings", true);
			mActivity.createPageEvent("My_Profile_Settings");
			mActivity.showActivity("account");
			mActivity.getAds("account");
			break;
		case 2:
			FlurryAgent.endTimedEvent("Search_Users");
			FlurryAgent.logEvent("Search_Users", true);
			mActivity.createPageEvent("Search_Users");
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends only the timed event of the page currently shown.
		switch (mCurrentlyShowingFragment) {
		case 0:
			FlurryAgent.endTimedEvent("My_Profile");
			break;
		case 1:
			FlurryAgent.endTimedEvent("My_Profile_Settings");
			break;
		case 2:
			FlurryAgent.endTimedEvent("Search_Users");
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the active child. Index 1 is only ever set after
		// profileSettingsFragment has been assigned. Search receives nothing.
		switch (mCurrentlyShowingFragment) {
		case 0:
			fragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 1:
			profileSettingsFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 2:
			break;

		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("currently_showing_fragment", mCurrentlyShowingFragment);
		super.onSaveInstanceState(outState);
	}

}
