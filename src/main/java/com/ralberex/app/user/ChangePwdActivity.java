/*
 * Lets a signed-in user set a new password through a hold-to-save control. Each onResume restarts
 * a 500-unit colour fill over the save layout and its progress bar. When the fill completes, the
 * callback reads both fields, validates them and looks up the stored user id. If all of that
 * passes, onClickSave calls the user service. A String result shows an alert that leads to the
 * home screen, and anything else shows the error dialog.
 */
package com.ralberex.app.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.InputValidation;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

public class ChangePwdActivity extends BaseActivity{

	private EditText mConPassword = null;
	private EditText mChngPassword = null;
	public RelativeLayout mSaveChngPwd = null;
	public ProgressBar mProgressBar = null;
	public TextView mUserName = null;
	
	/**
	 * Id of the open page event; onResume closes the old one before creating a new one, and
	 * onPause closes it, so at most one event is tracked per visible period.
	 */
	protected String mEventId = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		setContentView(R.layout.activity_change_password);
		initViews();
		initListeners();
	}	
	
	private void initViews() {

		mChngPassword = (EditText)findViewById(R.id.change_pwd);
		mConPassword = (EditText)findViewById(R.id.confirm_pwd);
		mSaveChngPwd = (RelativeLayout)findViewById(R.id.hold_to_save);
		mProgressBar = (ProgressBar)findViewById(R.id.hold_save_progress_bar);
		mUserName = (TextView)findViewById(R.id.user_text);
		// Splits the stored name on whitespace and shows only the first token, e.g. "Ann Lee"
		// displays "Ann".
		String[] userName = app.getRalberexUser().getName().split("\\s");
		mUserName.setText(userName[0]);
		
	}
	
	private void initListeners() {
		
	}
	
	/**
	 * Runs when the fill animation finishes, which is the only place a save is triggered.
	 */
	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {		
		@Override
		public void onProgressComplete() {
			
			String confirmPassword = mConPassword.getText().toString().trim();
			String changePassword = mChngPassword.getText().toString().trim();
			// A missing or empty stored user id quietly skips the save, with no alert.
			String userid = SharedPreferencesUtils.readString(ChangePwdActivity.this, "userId",null);
			
			if (validatePassword(changePassword, confirmPassword) && !TextUtils.isEmpty(userid)) {
				String status = app.getRalberexUser().getStatus();
				onClickSave(userid, changePassword, status);
			}

		} 
	};

	@Override
	protected void onResume() {
		super.onResume();
		closeEvent(mEventId);	
		// Ends any earlier timed event before logging a new timed one, so a resume after a pause
		// does not leave two open.
		FlurryAgent.endTimedEvent("Change_Password_Screen");
		FlurryAgent.logEvent("Change_Password_Screen", true);
		mEventId = createPageEvent("Change_Password_Screen");	
		// Restarted on every resume, so returning to the screen rearms the hold-to-save control.
		AnimUtils.fillViewWithColor(mSaveChngPwd, mProgressBar, 500, mProgressFillCallback);

		}
	
	@Override
	protected void onPause() {
		super.onPause();
		closeEvent(mEventId);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryAgent.endTimedEvent("Change_Password_Screen");
	}

	
	private void onClickSave(String userid, String changePassword, String status) {
		showProgressDialog();	
		app.getUserServices().changePassword(userid, changePassword, status, new RalberexServices.IServiceCallBack() {				
			@Override
			public void jobDone(byte errorCode, Object object) {
				
				// Dismissed before the result is checked, so the progress dialog closes on success
				// and on failure alike.
				dismissProgressDialog();

				// Success needs both errorCode 0 and a String payload; a zero code with any other
				// payload is treated as an error.
				if (errorCode == 0) {
					if(object instanceof String){
						String message = object.toString();
						showInfoAlert(message, 0, RalberexConstants.OK, 
								new IAlertCallBack() {											
							@Override
							public void callback(boolean condition) {
								launchActivityWithAnim(RalberexHomeActivity.class, null, 0, true);
							}
						});
						
					}else{
						showErrorDailog(errorCode, object);
					}
				} else {
					showErrorDailog(errorCode, object);
				}
			}});
	}
	
	/**
	 * The checks run in order: both fields non-empty, then the new password passes both
	 * InputValidation rules, then the two fields match. The first failure shows its own alert and
	 * returns false, so only one message appears per attempt.
	 */
	public boolean validatePassword(String changePassword, String confirmPassword) {
		
		boolean validate = false;
		if (changePassword.isEmpty() || changePassword.length() <= 0 || confirmPassword.isEmpty() || confirmPassword.length() <= 0) {
			showInfoAlert(getString(R.string.enter_pass),0, RalberexConstants.OK, null);
		}
		else if (InputValidation.validatePassword(changePassword)
				&& InputValidation.isPasswordValid(changePassword)) {

			if (InputValidation.isPasswordMatches(changePassword,
					confirmPassword)) {

				validate = true;
			} else {

				showInfoAlert(getString(R.string.password_mismatch), 0, RalberexConstants.OK, null);
			}
		} else {
			showInfoAlert(getString(R.string.invalid_pass), 0, RalberexConstants.OK, null);
		}

		return validate;
	}
	
}
