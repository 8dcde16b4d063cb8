/*
 * Shows the help center screen under the current tab and logs screen and page events. Its layout
 * is inflated once and reused. Taps on the contact, report and FAQ entries open new fragments, and
 * the tutorial entry starts the tutorial flow. A confirmation dialog built in initObjects lets the
 * user clear every tutorial flag in shared preferences, notify the user service and relaunch the
 * app. onCreateView calls initObjects before initListeners, so the dialog already exists by the
 * time a tutorial tap shows it.
 */
package com.ralberex.app.profile;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.HashMap;

public class HelpCenterFragment extends BaseHomeFragment {
	private View rootView = null;
	private TextView mContactUs = null, mReportUs = null, mTutorial = null,
			mFaq = null;
	private String userId = "";
	private TextView mVersion;
	private TextView mTitleText;
	private String mEventId = "";

	/**
	 * Each matched tap either pushes a child fragment onto the current tab's stack, with this
	 * fragment as its target, or starts the tutorial flow. It then passes the chosen screen name
	 * to showActivity and getAds. The version view also uses this listener but matches no case, so
	 * those calls receive an empty screen name.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String screenName = "";
			switch (v.getId()) {
			case R.id.contact:
				ContactUsFragment contactUs = new ContactUsFragment();
				contactUs.setTargetFragment(HelpCenterFragment.this, 0);
				mActivity.pushFragments(mActivity.getCurrentTab(), contactUs,
						true, true);
				screenName = "contactUs";
				break;
			case R.id.repostissue:
				ReportUsFragment reportUs = new ReportUsFragment();
				reportUs.setTargetFragment(HelpCenterFragment.this, 0);
				mActivity.pushFragments(mActivity.getCurrentTab(), reportUs,
						true, true);
				screenName = "reportIssue";
				break;
			case R.id.tutorial:
				// The tutorial entry opens no fragment; it shows the tutorial dialog and, on top
				// of it, the reset confirmation that addQuickActionToRemove prepared.
				mActivity.showTutorialDialog("all");
				quickActionRegister.show();
				screenName = "tutorial";
				break;
			case R.id.faq:
				FaqFragment faq = new FaqFragment();
				faq.setTargetFragment(HelpCenterFragment.this, 0);
				mActivity.pushFragments(mActivity.getCurrentTab(), faq, true,
						true);
				screenName = "faq";
				break;
			}
			mActivity.showActivity(screenName);
			mActivity.getAds(screenName);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// rootView outlives the view, so a later onCreateView returns the cached view instead of
		// inflating a new one. It first detaches the view from its old parent, because adding a
		// view that still has a parent throws IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_help_center,
					container, false);
			initObjects();
			initViews(rootView);
			initListeners();
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		mActivity.showActivity("helpcenter");
		mActivity.getAds("helpcenter");

		BKUtilLogger.showErrorLog("bk_test", "Activity1");
		return rootView;
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Drops this fragment's own target reference right after its state has been saved.
		setTargetFragment(null, -1);
	}

	private void initObjects() {
		// The stored user id, or "" if none is saved, is the key that resetAllTutorials later
		// sends to the user service.
		userId = SharedPreferencesUtils.readString(mActivity,
				"userId", "");
		addQuickActionToRemove();
	}

	private void initListeners() {
		mContactUs.setOnClickListener(mClickListener);
		mReportUs.setOnClickListener(mClickListener);
		mTutorial.setOnClickListener(mClickListener);
		mFaq.setOnClickListener(mClickListener);
		mVersion.setOnClickListener(mClickListener);
	}

	private void initViews(View rootView) {
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mContactUs = (TextView) rootView.findViewById(R.id.contact);
		mReportUs = (TextView) rootView.findViewById(R.id.repostissue);
		mTutorial = (TextView) rootView.findViewById(R.id.tutorial);
		mVersion = (TextView) rootView.findViewById(R.id.version);
		mFaq = (TextView) rootView.findViewById(R.id.faq);
		// The version text is the package's versionName formatted through app_version. If the
		// package lookup fails, the unformatted text "1.7" is shown instead.
		try {  
			mVersion.setText(getString(R.string.app_version, mActivity
					.getPackageManager().getPackageInfo(
							mActivity.getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			mVersion.setText("1.7");
			e.printStackTrace();
		}
		mTitleText.setVisibility(View.VISIBLE);
		mTitleText.setText(getResources().getString(R.string.help_center));
	}

	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
		createFlurryScreenEvent("Help_Center");
		mActivity.closeEvent(mEventId);
		mActivity.createPageEvent("Help_Center");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("Help_Center");
	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	}

	/**
	 * Builds the reset confirmation dialog for this view. Confirming cancels the dialog, clears
	 * the tutorials, logs a Reset_Tutorial event with no parameters and relaunches the app. Cancel
	 * only dismisses the dialog.
	 */
	public void addQuickActionToRemove() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.popup_remove_buddy, null);
		quickActionRegister = mActivity.getQuickActionDialog(view);
		TextView message = (TextView) quickActionRegister
				.findViewById(R.id.header);
		message.setText(getString(R.string.reset_tutorial));
		TextView remove = (TextView) quickActionRegister
				.findViewById(R.id.remove);
		remove.setText(getString(R.string.yes));
		TextView cancel = (TextView) quickActionRegister
				.findViewById(R.id.alert_cancel);
		remove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quickActionRegister.cancel();
				resetAllTutorials();
				HashMap<String, Object> params = new HashMap<String, Object>();
				mActivity
						.createCustomEvents(params, "Reset_Tutorial");
				mActivity.relaunchApp();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quickActionRegister.dismiss();
			}
		});
	}

	/**
	 * Writes false to seven completion flags, from is_alarm_completed through
	 * is_search_ralberex_completed, so each tutorial counts as unfinished. It then asks the user
	 * service to set the reset_tutorial key to null for the stored userId.
	 */
	public void resetAllTutorials() {
		SharedPreferencesUtils.writeBoolean(mActivity,
				"is_alarm_completed", false);
		SharedPreferencesUtils.writeBoolean(mActivity,
				"is_buzz_completed", false);
		SharedPreferencesUtils.writeBoolean(mActivity,
				"is_chat_completed", false);
		SharedPreferencesUtils.writeBoolean(mActivity,
				"is_profile_completed", false);
		SharedPreferencesUtils.writeBoolean(mActivity,
				"is_publicity_completed", false);
		SharedPreferencesUtils.writeBoolean(mActivity,
				"is_first_completed", false);

		SharedPreferencesUtils.writeBoolean(mActivity,
				"is_search_ralberex_completed", false);

		mActivity.app
				.getUserServices()
				.updateByKey(userId, "reset_tutorial", null);
	}
}
