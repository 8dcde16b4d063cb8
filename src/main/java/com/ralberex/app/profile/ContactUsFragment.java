/*
 * Contact form that sends a subject, report and email address for the signed-in user. Pressing the
 * hold layout fills a progress bar, and only when the fill completes does sendingQuery validate
 * the fields and submit them with the type "contact". While the request runs, a dummy frame is
 * shown and hidden again when the callback arrives. On success the server's message is shown, and
 * pressing OK notifies the target fragment with "myprofile". The root view is inflated once and
 * reused.
 */
package com.ralberex.app.profile;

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
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.InputValidation;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.HashMap;

public class ContactUsFragment extends BaseHomeFragment  implements
        View.OnClickListener {
    private RelativeLayout rootView = null;
    private EditText mSubject = null;
    private EditText mReport = null;
    private EditText mEmail = null;
    private TextView mTitleText;
    private ProgressBar mProgressBar = null;
    private RelativeLayout mHoldLayout = null;
    private TextView mHoldText;
    private FrameLayout mDummyFrameLayout;

    /**
     * The press does not send anything directly; it starts the fill animation, and sending happens
     * in the completion callback.
     */
    protected View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            AnimUtils.updateSaveProgressBar(mProgressBar,
                    mProgressFillCallback);
        }
    };
    String mEventId ="";
    private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {
        @Override
        public void onProgressComplete() {
            sendingQuery();
        }
    };
    /**
     * subject, report and email are refilled with trimmed text by validateInput. alarmId and
     * reportOn keep their empty initial values and are sent as they are.
     */
    private String subject="";
    private String report="";
    private String userId="";
    private String alarmId="";
    private String reportOn="";
    private String email="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first creation inflates and wires up the view; later calls detach the cached
        // view from its previous parent before returning it.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.activity_contact_us, container, false);
            initObjects();
            initViews(rootView);
            // Must follow initViews, because it dereferences mDummyFrameLayout and mHoldLayout.
            initListeners();
        } else if (rootView.getParent() != null) {

            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }
    private void initObjects() {

    }

    private void initListeners() {
        // Registering a listener makes the frame clickable, so while it is visible it consumes
        // taps that reach it; onClick ignores them.
        mDummyFrameLayout.setOnClickListener(this);
        mHoldLayout.setOnClickListener(saveClickListener);
    }

    private void initViews(View rootView) {
        mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
        mTitleText.setText(mActivity.getString(R.string.contact_us));
        mSubject = (EditText) rootView.findViewById(R.id.subject);
        mReport = (EditText) rootView.findViewById(R.id.report);
        mEmail  = (EditText) rootView.findViewById(R.id.email);
        mHoldText = (TextView) rootView.findViewById(R.id.save);
        mHoldText.setText(mActivity.getResources().getString(R.string.chat_send));
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.hold_save_progress_bar);
        mHoldLayout = (RelativeLayout) rootView.findViewById(R.id.hold_to_save);
        mDummyFrameLayout = (FrameLayout)rootView.findViewById(R.id.dummyFrame);
    }
    @Override
    public void onResume() {
        super.onResume();
        setRootView(rootView);
        mActivity.closeEvent(mEventId);
        mActivity.createPageEvent("Contact_Us");
        createFlurryScreenEvent("Contact_Us");
    }

    @Override
    public  void onDestroy(){
        super.onDestroy();
        closeFlurryEvent("Contact_Us");
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.closeEvent(mEventId);

    }

    protected void sendingQuery() {
        // Invalid input has already shown an alert inside validateInput, and nothing is sent.
        if(validateInput()) {
            showRalberexProgress(rootView);
            // Hidden again in the callback whatever the result.
            mDummyFrameLayout.setVisibility(View.VISIBLE);
            // An empty string is sent when no user id is stored.
            userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
            mActivity.app.getUserServices().notifyUs(email,userId, "contact", subject, report, alarmId, reportOn, new RalberexServices.IServiceCallBack() {

                @Override
                public void jobDone(byte errorCode, Object object) {
                    dismissRalberexProgress(rootView);
                    mDummyFrameLayout.setVisibility(View.GONE);
                    // A non-String object on success would throw ClassCastException here; it is
                    // only printed, and the progress and frame have already been dismissed.
                    try {
                        if (errorCode == 100) {
                            // A success with a null object shows no alert and no navigation, but
                            // the event below is still logged.
                            if (object != null) {
                                String informationMessage = (String) object;
                                mActivity.showInfoAlert(informationMessage, 0, RalberexConstants.OK, new IAlertCallBack() {
                                    @Override
                                    public void callback(boolean iscall) {
                                        notifyTargetFragment(0,"myprofile",null);
                                    }
                                });
                            }
                            // Logged on every success response.
                            HashMap<String,Object> attrMap = new HashMap<String,Object>();
                            attrMap.put("ResponseAction", "ContactUs");
                            mActivity.createCustomEvents(attrMap,"Contact_Us_Report_Us");
                        } else {
                            mActivity.showErrorDailog(errorCode, object);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private boolean validateInput() {
        boolean status = false;
        subject = mSubject.getText().toString().trim();
        report = mReport.getText().toString().trim();
        email = mEmail.getText().toString().trim();
        // Because the fields are trimmed first, a field of only spaces counts as empty, and one
        // alert covers all three fields.
        if(email.isEmpty() || email.length() <=0 || subject.isEmpty() || subject.length() <=0 || report.isEmpty() || report.length() <=0) {
            mActivity.showInfoAlert(getString(R.string.enter_all_details), 0, RalberexConstants.OK, null);
        } else {
            // The address format is checked only after all three fields are present, and status
            // becomes true only when InputValidation.checkEmail accepts it.
            if(InputValidation.checkEmail(email)) {
               status = true;
            } else {
                mActivity.showInfoAlert(getString(R.string.invalid_email), 0, RalberexConstants.OK, null);
            }
        }
        return status;
    }

    @Override
    public void onClick(View v) {
        // The only case is the dummy frame, and it does nothing.
        switch (v.getId()){
            case R.id.dummyFrame:
                break;
        }
    }
}
