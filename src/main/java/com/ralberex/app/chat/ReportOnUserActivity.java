/*
 * Collects a subject, report text and email address for a report about another user, and sends
 * them through the user service's notifyUs call. Sending is two-staged: tapping the hold control
 * only starts a progress-bar fill, and the fill's completion callback runs validation and the
 * network call. Alarm id, category and the reported user name come from the launching intent
 * before the views are set up. They are then passed unchanged with the typed fields. A success
 * reply shows the server's message and closes the screen with RESULT_OK. Any other reply goes to
 * the shared error dialog.
 */
package com.ralberex.app.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.InputValidation;
import com.ralberex.utils.SharedPreferencesUtils;

public class ReportOnUserActivity extends BaseActivity {

    private TextView mTitleText;
    private EditText mSubject = null;
    private EditText mReport = null;
    private EditText mEmail = null;
    private ProgressBar mProgressBar = null;
    private TextView mHoldText;
    private RelativeLayout mHoldLayout = null;
    private TextView mInfoText;

    /**
     * A click does not send anything by itself; it starts the progress bar animation, and sending
     * waits for mProgressFillCallback to fire when the bar is full.
     */
    protected View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AnimUtils.updateSaveProgressBar(mProgressBar,
                    mProgressFillCallback);
        }
    };
    String mEventId = "";
    /**
     * AnimUtils calls this when the fill completes, which is the only route into sendingQuery in
     * this class.
     */
    private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {

        @Override
        public void onProgressComplete() {
            sendingQuery();
        }

    };

    /**
     * Filled by validateInput and getBundleData and read by sendingQuery, so validateInput must
     * run before the service call or stale or empty values would be sent.
     */
    private String subject = "";
    private String report = "";
    private String userId = "";
    private String alarmId = "";
    private String reportOn ="";
    private String email = "";
    /**
     * Defaults to "report" but is overwritten by the bundle's "type" entry whenever a bundle is
     * present.
     */
    private String category="report";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_contact_us);

        // Bundle data is read first so the fields are set before any user action. initViews must
        // come before initListeners because the listener is attached to mHoldLayout, which
        // initViews looks up.
        getBundleData();
        initObjects();
        initViews();
        initListeners();

    }
    private void getBundleData() {
        // Extras are nested under the key "Bundle". Without it, alarmId and reportOn stay "" and
        // category stays "report".
        Bundle mBundle = getIntent().getBundleExtra("Bundle");
        if(mBundle != null){
            alarmId = mBundle.getString("alarm");
            category = mBundle.getString("type");
            reportOn = mBundle.getString("userName");
        }

    }

    private void initObjects() {

    }

    private void initListeners() {
        mHoldLayout.setOnClickListener(saveClickListener);

    }

    private void initViews() {
        mTitleText = (TextView) findViewById(R.id.screen_title);
        mTitleText.setText(getString(R.string.report_issue));
        mSubject = (EditText) findViewById(R.id.subject);
        mReport = (EditText) findViewById(R.id.report);
        mEmail = (EditText) findViewById(R.id.email);
        mInfoText = (TextView) findViewById(R.id.lets_create_newpass);
        mInfoText.setText(getString(R.string.report_issue_text));
        mHoldText = (TextView) findViewById(R.id.save);
        mHoldText.setText(getString(R.string.chat_send));
        mReport.setHint(getString(R.string.report));
        mProgressBar = (ProgressBar) findViewById(R.id.hold_save_progress_bar);
        mHoldLayout = (RelativeLayout) findViewById(R.id.hold_to_save);

    }

    @Override
    public void onResume() {

        super.onResume();

        closeEvent(mEventId);
        createFlurryScreenEvent("Report_Us");
        createPageEvent("Report_Us");
    }

    @Override
    public void onPause() {
        super.onPause();
        closeEvent(mEventId);
    }

    protected void sendingQuery() {

        // On failed validation nothing is sent and no progress dialog appears; validateInput has
        // already shown its own alert.
        if (validateInput()) {

            showProgressDialog();

            // Falls back to "" when no user id has been stored in shared preferences.
            userId = SharedPreferencesUtils.readString(
                    ReportOnUserActivity.this, "userId",
                    "");

            app.getUserServices().notifyUs(email, userId,category, subject,
                    report,alarmId,reportOn, new RalberexServices.IServiceCallBack() {

                        @Override
                        public void jobDone(byte errorCode, Object object) {

                            // Dismissed first so the dialog closes on the success path, the error
                            // path and when the body throws.
                            dismissProgressDialog();
                            try {
                                // Only code 100 counts as success, and the alert appears only when
                                // the reply object is non-null. A 100 with a null object shows
                                // nothing and leaves the screen open.
                                if (errorCode == 100) {
                                    if (object != null) {
                                        final String message = (String) object;
                                        showInfoAlert(message,
                                                0,
                                                RalberexConstants.OK,
                                                new IAlertCallBack() {

                                                    @Override
                                                    public void callback(
                                                            boolean condition) {
                                                        // The result and finish happen only after the user
                                                        // taps OK on the server message, not when the reply
                                                        // arrives.
                                                        setResult(RESULT_OK);

                                                        finish();

                                                    }
                                                });
                                    }

                                } else {
                                    // Every non-100 code is handed to the shared error dialog
                                    // together with the reply object.
                                    showErrorDailog(errorCode, object);

                                }

                            } catch (Exception e) {
                                // A reply object that is not a String fails the cast here; it is
                                // printed and no alert is shown.
                                e.printStackTrace();
                            }
                        }

                    });

        }

    }

    /**
     * Fields are trimmed before checking, so a subject of "   " becomes "" and triggers the
     * fill-in-all-details alert. Emptiness is checked before the email format, so only one alert
     * shows. True is returned only when all three fields are non-empty and
     * InputValidation.checkEmail accepts the email.
     */
    private boolean validateInput() {
        boolean isValidate = false;

        subject = mSubject.getText().toString().trim();
        report = mReport.getText().toString().trim();
        email = mEmail.getText().toString().trim();

        //isValidate: This variable tells to servicecall that can we make service call or not.

        if (email.isEmpty() || email.length() <= 0
                || subject.isEmpty() || subject.length() <= 0
                || report.isEmpty() || report.length() <= 0) {
            showInfoAlert(getString(R.string.enter_all_details),
                    0,
                    RalberexConstants.OK, null);
        } else if (!InputValidation.checkEmail(email)) {
            showInfoAlert(getString(R.string.invalid_email),
                    0,
                    RalberexConstants.OK, null);
        }else {
            isValidate = true;

        }

        return isValidate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeFlurryEvent("Report_Us");
        unregister();
    }
}
