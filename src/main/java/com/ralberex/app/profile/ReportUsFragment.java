/*
 * Builds a report form with subject, report and email fields and sends it, along with the stored
 * user id and an optional alarm id, through the user services' notifyUs call. onCreateView
 * inflates and wires the layout only once, then reuses the cached root view. Holding the send
 * layout starts a progress-bar animation, and the send happens only when that animation's
 * completion callback runs sendingQuery. validateInput fills the shared subject, report and email
 * fields, which sendingQuery then reads. On a 100 reply, a message is shown, and closing it
 * notifies the target fragment with the current tab.
 */
package com.ralberex.app.profile;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.InputValidation;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.HashMap;

public class ReportUsFragment extends BaseHomeFragment implements
		View.OnClickListener {

	/**
	 * Cached across onCreateView calls so later calls reuse the same hierarchy and typed text; it
	 * is null only before the first inflation.
	 */
	private RelativeLayout rootView = null;

	private EditText mSubject = null;
	private EditText mReport = null;
	private EditText mEmail = null;
	private TextView mTitleText, mInfoText, mHoldText;
	private ProgressBar mProgressBar = null;
	private RelativeLayout mHoldLayout = null;
	/**
	 * Made visible while the notifyUs request is pending and hidden again when its callback runs.
	 */
	private FrameLayout mDummFrameLayout = null;

	/**
	 * Read from the "alarm" argument; while it is null, alarmId stays "" in the request.
	 */
	private RalberexAlarm ralberexAlarm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.activity_contact_us, container, false);
			// Order matters: initListeners dereferences views that initViews looks up, so swapping
			// them would throw a NullPointerException.
			getBundleData();
			initObjects();
			initViews(rootView);
			initListeners();
		} else {
			// Do not inflate the layout again; detach the existing view from
			// its old parent.
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Defaults to "report", but is overwritten by the "type" argument whenever arguments exist, so
	 * a bundle without that key leaves it null.
	 */
	private String category = "report";

	private void getBundleData() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			ralberexAlarm = (RalberexAlarm) arguments.getSerializable("alarm");
			category = arguments.getString("type");
		}

	}

	private void initObjects() {

	}

	private void initListeners() {
		mDummFrameLayout.setOnClickListener(this);
		// The hold layout does not send directly; it only starts the progress animation, whose
		// callback sends.
		mHoldLayout.setOnClickListener(saveClickListener);
	}

	protected View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The bar and mProgressFillCallback go to AnimUtils, and sending starts only from that
			// callback's onProgressComplete.
			AnimUtils.updateSaveProgressBar(mProgressBar,
					mProgressFillCallback);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clears the target so the saved state carries no reference to another fragment.
		setTargetFragment(null, -1);
	}

	private void initViews(View rootView) {
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mTitleText.setText(mActivity.getString(R.string.report_issue));
		mSubject = (EditText) rootView.findViewById(R.id.subject);
		mReport = (EditText) rootView.findViewById(R.id.report);
		mEmail = (EditText) rootView.findViewById(R.id.email);
		// The layout's ids are shared with another screen, so the title, info, button and hint
		// texts are set here to turn it into a report form.
		mInfoText = (TextView) rootView.findViewById(R.id.lets_create_newpass);
		Resources res = getActivity().getResources();
		mInfoText.setText(res.getString(R.string.report_issue_text));
		mHoldText = (TextView) rootView.findViewById(R.id.save);
		mHoldText.setText(res.getString(R.string.chat_send));
		mReport.setHint(res.getString(R.string.report));
		mProgressBar = (ProgressBar) rootView
				.findViewById(R.id.hold_save_progress_bar);
		mHoldLayout = (RelativeLayout) rootView.findViewById(R.id.hold_to_save);
		mDummFrameLayout = (FrameLayout) rootView.findViewById(R.id.dummyFrame);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		}
	}

	/**
	 * Never assigned in this class, so both onResume and onPause close the event with "".
	 */
	String mEventId = "";

	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("Report_Us");
		mActivity.createPageEvent("Report_Us");
	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("Report_Us");
	}

	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {

		@Override
		public void onProgressComplete() {
			sendingQuery();
		}
	};

	/**
	 * Filled by validateInput just before sendingQuery reads them; reportOn is never assigned
	 * here, so it is always sent as "".
	 */
	private String subject = "";
	private String report = "";
	private String userId = "";
	private String alarmId = "";
	private String reportOn = "";
	private String email = "";

	/**
	 * Nothing is sent, and no progress is shown, unless validateInput returns true; validateInput
	 * has already shown the alert.
	 */
	protected void sendingQuery() {
		if (validateInput()) {
			showRalberexProgress(rootView);
			mDummFrameLayout.setVisibility(View.VISIBLE);
			// Read at send time, falling back to "" when no id is stored.
			userId = SharedPreferencesUtils.readString(mActivity,
					"userId", "");
			if (ralberexAlarm != null) {
				alarmId = ralberexAlarm.getAlarmId();
			}
			mActivity.app.getUserServices().notifyUs(email, userId,category, subject,
					report, alarmId, reportOn, new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object object) {
							// The progress and overlay are cleared before the try, so they are
							// dismissed even if the reply handling throws.
							dismissRalberexProgress(rootView);
							mDummFrameLayout.setVisibility(View.GONE);
							try {
								// For 100, a non-null object is cast to String and shown, and the
								// custom event is logged whether or not a message was present.
								if (errorCode == 100) {
									if (object != null) {
										String message = (String) object;
										mActivity.showInfoAlert(message, 0,
												RalberexConstants.OK,
												new IAlertCallBack() {

													@Override
													public void callback(
															boolean condition) {
														// Runs once the alert is closed, passing the
														// activity's current tab to the target fragment.
														notifyTargetFragment(
																0,
																mActivity
																		.getCurrentTab(),
																null);
													}
												});
									}

									HashMap<String, Object> data = new HashMap<String, Object>();
									data.put("ResponseAction",
											"Report");
									mActivity.createCustomEvents(data,
											"Contact_Us_Report_Us");

								} else {
									// Any code other than 100 goes to the activity's shared error
									// dialog along with the reply object.
									mActivity.showErrorDailog(errorCode, object);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		}
	}

	/**
	 * Trims all three fields, requires each to be non-empty, and only then checks the email
	 * format. For example, a subject of "   " trims to "" and shows enter_all_details, while " a@b
	 * " passes the emptiness test and then reaches checkEmail as "a@b".
	 */
	private boolean validateInput() {
		boolean validation = false;
		subject = mSubject.getText().toString().trim();
		report = mReport.getText().toString().trim();
		email = mEmail.getText().toString().trim();

		if ((!email.isEmpty() && email.length() > 0)
				&& (!subject.isEmpty() && subject.length() > 0)
				&& (!report.isEmpty() && report.length() > 0)) {

			if (InputValidation.checkEmail(email)) {
				validation = true;

			} else {
				mActivity.showInfoAlert(getString(R.string.invalid_email), 0,
						RalberexConstants.OK, null);
			}

		} else {
			mActivity.showInfoAlert(getString(R.string.enter_all_details), 0,
					RalberexConstants.OK, null);
		}

		return validation;
	}

}
