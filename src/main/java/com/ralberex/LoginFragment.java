/*
 * Runs the app's login screen inside the tutorial pager host: after a three-second splash it
 * either forwards a stored user to the home screen or animates the logo and the row of login icons
 * into view. Facebook, Twitter, Google Plus and own-account (email and password) sign-in each
 * collect a RalberexUser or credentials and all end in getLogInDetail. That method waits for a
 * push registration id, calls the user service, stores the returned profile in shared preferences,
 * fires analytics events, and routes to the password change, terms or home screen. A
 * forgot-password dialog and the storage and accounts permission prompts complete the screen.
 * Offsets stored by animateLogo are reused by onClickLoginWithRalberex, so the splash check must
 * run before the credentials form is expanded.
 */
package com.ralberex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.notifications.GCMRegister;
import com.ralberex.app.notifications.GCMRegistrationIdCallback;
import com.ralberex.app.user.ChangePwdActivity;
import com.ralberex.app.user.TermsAndConditionsActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.Social.FacebookLoginCallback;
import com.ralberex.model.Social.TwitterCallBacks;
import com.ralberex.model.Social.TwitterEmailCallback;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.Constants;
import com.ralberex.utils.GooglePlusImpl;
import com.ralberex.utils.ImageUtils;
import com.ralberex.utils.InputValidation;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.plus.model.people.Person;
import com.grab.Grab.Grab;
import com.twitter.sdk.android.core.models.User;

import io.lqd.sdk.Liquid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every tappable view in the layout, and onClick dispatches
 * on the view id. The host activity must be a SlideTutorialActivity, because its fields such as
 * skip, dotLayout, tutorialPager, facebook and twitter are used throughout.
 */
public class LoginFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Delay in milliseconds before SplashRunnable runs checkLogiStatus.
     */
    private final int SPLASH_SCREEN_DURATION = 3000; // 3 secs
    /**
     * The handler and runnable are kept in fields so onBackPressed can remove the pending splash
     * callback before the activity finishes.
     */
    private Handler mSplashHandler = null;
    private SplashRunnable mSplashRunnable = null;
    private ImageView mSplashLogo = null;
    private LinearLayout mFirstLayout, mLoginLayout, mTotalBottomLayout, mSecondLayout;
    protected LinearLayout mLoginWithText;

    /**
     * animationLogo and animationFirstLayout are set in animateLogo and read again in
     * onClickLoginWithRalberex. If the form is expanded before animateLogo has run, both still
     * hold the float default 0.
     */
    private float animationLogo, animationFirstLayout, animationBottolLayout;
    /**
     * Shown by show() before a social login starts and hidden by hide() when the own-account form
     * is chosen. Both also get this fragment as their click listener.
     */
    private FrameLayout mDummyLayout1, mDummyLayout2;
    private ImageView mLoginWithFacebook = null, mLoginWithGooglePlus = null;
    private ImageView mLoginWithRalberex = null;
    private Dialog forgotPwdQuickAction = null;

    private EditText mUserName = null, mPassword = null;
    private TextView forgotPasswordTv = null, signUp = null, login = null;
    protected Resources resources = null;
    /**
     * Set only from the "com.ralberex.session.expire" argument and read once in onCreateView to
     * decide whether the expiry alert is shown.
     */
    private boolean isSessionExpired = false;
    /**
     * Holds the "screenFrom" argument. A value of "signUp" makes checkLogiStatus show the login
     * options even when a userId is stored.
     */
    protected String screenFrom = "";
    /**
     * Request code checked in onActivityResult to run checkLogiStatus again.
     */
    private int TUTORIAL_REQUEST = 4284;
    private String sessionMessage = "";
    /**
     * Compared case-insensitively against "yes" in the session alert callback, so any other value,
     * including this default, skips opening the store page.
     */
    private String isForceUpdate = "no";
    /**
     * Id of the page event opened in onResume, passed to closeEvent in onPause and on the next
     * onResume.
     */
    private String mEventId = "";

    /**
     * Replaced with a new instance on every getLogInDetail call; its register() is called again
     * from its own callback when an empty id arrives.
     */
    protected GCMRegister gcmRegister = null;

    private EditText forgotPassword = null;
    /**
     * Cached root view, so the layout, listeners, splash timer and permission request are set up
     * only on the first onCreateView.
     */
    private RelativeLayout rootView = null;

    /**
     * Cast of the host activity, done in onCreateView; any other host type throws
     * ClassCastException there.
     */
    private SlideTutorialActivity activity = null;
    private int mSelectedLogin = -1;
    private ImageView mLoginWithTwitter;
    private ImageView mBackToTutorialImage;
    /**
     * Ensures onResume asks for GET_ACCOUNTS at most once per fragment instance, even though
     * onResume runs on every return to the screen.
     */
    private boolean accountsPermissionRequested = false;

    /**
     * On the first call this inflates the layout, applies the stored theme, wires views, reads the
     * launch arguments, shows a session-expiry alert if one was requested, and schedules the
     * splash check. On later calls it only detaches the cached view from its old parent and
     * returns it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            activity = (SlideTutorialActivity) getActivity();
            rootView = (RelativeLayout) inflater.inflate(R.layout.activity_splash_screen, container, false);

            // Only a stored "aurora" theme selects the white style. The default "midnight blue" or
            // any other stored value selects the blue one.
            if(SharedPreferencesUtils.readString(activity,"theme","midnight blue").equalsIgnoreCase("aurora")) {
                activity.setTheme(R.style.AppThemeWhite);
            } else {
                activity.setTheme(R.style.AppThemeBlue);
            }
            // Cached for animateLogo, which reads a dimension from it when the splash timer fires.
            resources = getResources();
            // Order matters: initViews assigns the view fields that initListeners dereferences,
            // and initObjects builds the forgot-password dialog whose field onClickForgotPwd later
            // uses.
            initViews();
            initObjects();
            initListeners();

            // The result of this storage request arrives in onRequestPermissionsResult, which
            // pairs each grant result with the same two permissions in this order.
            if(!UtilsMethods.hasPermission(getActivity(), Constants.READ_WRITE)){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},Constants.READ_WRITE);
            }
            activity.skip.setVisibility(View.INVISIBLE);

            // Arguments may arrive wrapped: when the value under "Bundle" is itself a Bundle, the
            // keys are read from that inner bundle. A Boolean stored under "Bundle" fails the
            // instanceof check and leaves the outer bundle in use.
            Bundle b = getArguments();
            if (b != null && b.get("Bundle") instanceof Bundle) {
                b = b.getBundle("Bundle");
            }
            if (b != null) {
                // A "screenFrom" key takes priority, and the session-expiry keys are then not
                // read. The only handled value, "signUp", marks the registration flag and goes
                // straight to the home activity with from_registration set, finishing the host
                // activity.
                if (b.containsKey("screenFrom")) {
                    screenFrom = b.getString("screenFrom");
                    if (!TextUtils.isEmpty(screenFrom)) {
                        switch (screenFrom) {
                            case "signUp":
                                SharedPreferencesUtils.writeBoolean(activity, "fromregistation", true);
                                SharedPreferencesUtils.readString(activity, "userId", "");
                                Intent homeIntent = new Intent(activity, RalberexHomeActivity.class);
                                homeIntent.putExtra("from_registration", true);
                                activity.animationStyle(3);
                                startActivity(homeIntent);
                                activity.finish();

                                break;
                        }
                    }
                } else if (b.containsKey("com.ralberex.session.expire")) {
                    // The force_update flag and the message are only taken from this
                    // session-expiry variant of the arguments.
                    isSessionExpired = b.getBoolean("com.ralberex.session.expire");
                    if (b.containsKey("force_update")) {
                        isForceUpdate = b.getString("force_update");
                    }
                    sessionMessage = b.getString("message");
                    // An empty message in the arguments falls back to the one stored under
                    // "message" in shared preferences.
                    if (sessionMessage.length() == 0) {
                        sessionMessage = SharedPreferencesUtils.readString(activity, "message", "");
                    }
                }
            }
            // The alert is shown with no condition in the callback; only the force-update case
            // acts on dismissal.
            if (isSessionExpired) {
                // Session has been explicitly expired from back-end.
                // Logout from client side and show the message to user
                activity.showInfoAlert(sessionMessage, 0, OK, new IAlertCallBack() {
                    @Override
                    public void callback(boolean condition) {
                        if (isForceUpdate.equalsIgnoreCase("yes")) {
                            final String appPackageName = getActivity().getPackageName();
                            // The market: scheme targets an installed store app. If no activity
                            // can handle it, ActivityNotFoundException is thrown and the web page
                            // for the same package id is opened instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }
                });
            }
            // SplashRunnable calls checkLogiStatus after SPLASH_SCREEN_DURATION, that is 3000 ms,
            // on the handler's thread.
            try {
                mSplashHandler = new Handler();
                mSplashRunnable = new SplashRunnable();
                mSplashHandler.postDelayed(mSplashRunnable, SPLASH_SCREEN_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Initialises the Grab SDK, whose handleResume, handlePause and customEvent calls
            // appear later in this class.
            Grab.init(getActivity(), "YOUR_GRAB_API_KEY", false);

        } else {
            // A reused root view can still be attached to the container from the previous view
            // creation. It must be removed first, or the framework throws IllegalStateException
            // when attaching a view that already has a parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Initializing view.
     */
    public void initViews() {
        // Requires rootView to be inflated. The credential fields and the login, forgot-password
        // and sign-up links are looked up inside mSecondLayout, so they must sit in that
        // sub-layout.
        mSplashLogo = (ImageView) rootView.findViewById(R.id.splash_screen_logo);

        mTotalBottomLayout = (LinearLayout) rootView.findViewById(R.id.total_layout);
        mLoginLayout = (LinearLayout) rootView.findViewById(R.id.loginwithlayout);

        mFirstLayout = (LinearLayout) rootView.findViewById(R.id.first_layout);
        mSecondLayout = (LinearLayout) rootView.findViewById(R.id.second_layout);

        mLoginWithFacebook = (ImageView) rootView.findViewById(R.id.login_with_facebook);
        mLoginWithTwitter = (ImageView) rootView.findViewById(R.id.login_with_twitter);
        mLoginWithText = (LinearLayout) rootView.findViewById(R.id.login_with_text);
        mLoginWithGooglePlus = (ImageView) rootView.findViewById(R.id.login_with_googleplus);
        mLoginWithRalberex = (ImageView) rootView.findViewById(R.id.login_with_ralberex);

        mUserName = (EditText) mSecondLayout.findViewById(R.id.login_username);
        mPassword = (EditText) mSecondLayout.findViewById(R.id.login_password);
        // The GO action makes the keyboard send IME_ACTION_GO, which loginEditorActionListener
        // turns into onClickLogin.
        mPassword.setImeOptions(EditorInfo.IME_ACTION_GO);
        login = (TextView) mSecondLayout.findViewById(R.id.login);
        forgotPasswordTv = (TextView) mSecondLayout.findViewById(R.id.forgot_pwd);
        signUp = (TextView) mSecondLayout.findViewById(R.id.signup);
        mDummyLayout1 = (FrameLayout) rootView.findViewById(R.id.dummy1);
        mDummyLayout2 = (FrameLayout) rootView.findViewById(R.id.dummy2);
        mBackToTutorialImage = (ImageView) rootView.findViewById(R.id.back_to_tutorial);
        // The back-to-tutorial button starts hidden but keeps its click listener, so it works once
        // something makes it visible.
        mBackToTutorialImage.setVisibility(View.GONE);
    }

    /**
     * Opens this app's system settings page so a permanently denied permission can be granted by
     * hand. It is started for a result with REQUEST_PERMISSION_SETTING, which onActivityResult
     * here does not handle.
     */
    public void openSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, Constants.REQUEST_PERMISSION_SETTING);
    }


    /**
     * Shows a two-button alert; only a positive answer (condition true) leads to openSettings. It
     * uses mActivity from the base class rather than the activity field.
     */
    public void showRationalPermissionDialog() {
        mActivity.showInfoAlert(getString(R.string.permissionRedirectMsg), 1, OK, new IAlertCallBack() {
            @Override
            public void callback(boolean condition) {
                if (condition) {
                    openSettings();
                }
            }
        });
    }

    /**
     * Walks the grant results in order and stops at the first denial. When the system would no
     * longer show a rationale for that permission, the user is sent to the settings dialog;
     * otherwise nothing is shown. The requestCode is not checked, and result i is paired with
     * permissionArray[i] purely by position.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        int i = 0;
        while(i<grantResults.length){
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if(!shouldShowRequestPermissionRationale(permissionArray[i])){
                    showRationalPermissionDialog();
                }
                break;
            }
            i++;
        }
    }



    /**
     * Called before each social login. It reveals the two dummy layouts and empties the credential
     * fields, so text typed into the own-account form is not carried into a later onClickLogin.
     */
    public void show() {
        mDummyLayout1.setVisibility(View.VISIBLE);
        mDummyLayout2.setVisibility(View.VISIBLE);
        mUserName.setText("");
        mPassword.setText("");
    }

    /**
     * The null checks let this run from login callbacks even if initViews has not assigned the
     * views.
     */
    public void hide() {
        if (mDummyLayout1 != null) {
            mDummyLayout1.setVisibility(View.GONE);
        }
        if (mDummyLayout2 != null) {
            mDummyLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Initializing objects.
     */
    public void initObjects() {
        // Builds the forgot-password dialog once, so later taps only reset and show it.
        addQuickActionToForgotPassword();
    }

    /**
     * Initializing listeners.
     */
    public void initListeners() {
        // Every button routes to onClick. The password field instead uses
        // loginEditorActionListener so the keyboard action can submit.
        mLoginWithFacebook.setOnClickListener(this);
        mLoginWithTwitter.setOnClickListener(this);
        mLoginWithGooglePlus.setOnClickListener(this);
        mLoginWithRalberex.setOnClickListener(this);
        mPassword.setOnEditorActionListener(loginEditorActionListener);
        login.setOnClickListener(this);
        forgotPasswordTv.setOnClickListener(this);
        signUp.setOnClickListener(this);
        mDummyLayout1.setOnClickListener(this);
        mDummyLayout2.setOnClickListener(this);
        mBackToTutorialImage.setOnClickListener(this);
    }

    /**
     * Animation to logo.
     */
    public void animateLogo() {
        // Moves the logo down by logo_animation_position over 500 ms, then slides the first layout
        // up from one full height below its place to its resting position. measure(0, 0) passes
        // UNSPECIFIED specs, so the height it reports is the layout's natural wrap-content height
        // even before a layout pass.
        Liquid.getInstance().track("App_Login");
        animationLogo = resources.getDimension(R.dimen.logo_animation_position);
        TranslateAnimation splashLogo = AnimUtils.animateView(0, 0, 0, animationLogo, 500, true, null);
        mSplashLogo.startAnimation(splashLogo);

        mFirstLayout.measure(0, 0);
        animationFirstLayout = mFirstLayout.getMeasuredHeight();
        TranslateAnimation firstLayout = AnimUtils.animateView(0, 0, animationFirstLayout, 0, 500, true, null);
        mFirstLayout.setVisibility(View.VISIBLE);
        mFirstLayout.startAnimation(firstLayout);

    }

    /**
     * Each resume closes the previous page event and the Flurry timed event, then opens fresh
     * ones, so each visible period is tracked separately. Pager page 3 keeps the skip button
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.infoMsg("::::::closed");

        if (activity.tutorialPager.getCurrentItem() == 3) {
            activity.skip.setVisibility(View.INVISIBLE);
        }
        activity.closeEvent(mEventId);
        FlurryAgent.endTimedEvent("Login_Screen");
        FlurryAgent.logEvent("Login_Screen",true);
        mEventId = activity.createPageEvent("Login_Screen");
        LogUtils.infoMsg("::::::created");

        Grab.handleResume();
        // On Android 6 and later, GET_ACCOUNTS is a runtime permission; the flag stops a denial
        // from re-prompting on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!accountsPermissionRequested && ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                accountsPermissionRequested = true;
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, Constants.ACCOUNTS_PERMISSION);
            }
        }
    }

    /**
     * Ends the Flurry timed event that onResume started, in case onResume was the last lifecycle
     * call to touch it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FlurryAgent.endTimedEvent("Login_Screen");
    }

    /**
     * Pairs with onResume: closes the page event opened there and notifies Grab of the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        activity.closeEvent(mEventId);
        LogUtils.infoMsg("::::::closed");
        Grab.handlePause();
    }

    /**
     * Checks whether the user is already logged in: if so opens the home screen,
     * otherwise shows the login options.
     */
    private void checkLogiStatus() {

        // Removes the pager's touch listener before the login options appear.
        activity.tutorialPager.setOnTouchListener(null);

        if (isForceUpdate.equalsIgnoreCase("no")) {
        }
        // Leaving fullscreen and using pan mode lets the keyboard shift the window so the
        // credential fields stay visible while typing.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // A null or empty stored userId, or arriving from sign-up, shows the login options. Any
        // other stored id sends the user straight to home with the current arguments.
        String userid = SharedPreferencesUtils.readString(activity, "userId", null);

        if (TextUtils.isEmpty(userid) || screenFrom.equalsIgnoreCase("signUp")) {
            SharedPreferencesUtils.writeBoolean(activity, "fromregistation", false);
            SlideTutorialActivity.setBadge(activity, 0);
            animateLogo();
            // The page dots appear after 500 ms, matching the duration of the logo and layout
            // animations started just above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.dotLayout.setVisibility(View.VISIBLE);
                    activity.activedot.setVisibility(View.VISIBLE);
                }
            }, 500);
        } else {
            LogUtils.infoMsg("called called splash");
            activity.launchActivityWithAnim(RalberexHomeActivity.class, getArguments(), 3, true);
        }
    }

    /**
     * To handle back press action.
     */
    @Override
    public boolean onBackPressed() {
        // Removing the pending splash runnable stops checkLogiStatus from running after finish()
        // has been called on the host.
        if (mSplashHandler != null) {
            mSplashHandler.removeCallbacks(mSplashRunnable);
        }
        activity.finish();
        return super.onBackPressed();
    }

    /**
     * Unlike openSettings, this starts the settings page without requesting a result. It is used
     * when Google Plus is tapped without GET_ACCOUNTS.
     */
    @SuppressLint("InlinedApi")
    private void naviagateToSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Each login icon marks itself selected among its siblings, starts its provider flow, and logs
     * a tap. The number passed to creatTapEvent uses the same mapping as typeOfLogin: 0 own
     * account, 1 facebook, 2 google, 3 twitter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_tutorial:
                Intent tutorialIntent = new Intent(activity, SlideTutorialActivity.class);
                tutorialIntent.putExtra("Bundle", true);
                activity.animationStyle(1);
                startActivity(tutorialIntent);

                break;
            case R.id.login_with_facebook:
                setBackgroundToViews(v);
                show();
                onClickFacebook();
                activity.showActivity("firstIcon");
                activity.getAds("firstIcon");
                creatTapEvent(1);
                break;
            case R.id.login_with_twitter:
                setBackgroundToViews(v);
                show();
                onClickTwitter();
                activity.showActivity("secondIcon");
                activity.getAds("secondIcon");
                creatTapEvent(3);
                break;
            case R.id.login_with_googleplus:
                // Before API 23 the permission is granted at install, so the login runs at once.
                // From 23 on, a missing GET_ACCOUNTS sends the user to settings instead of
                // starting the login.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        naviagateToSettings();
                    } else {
                        show();
                        setBackgroundToViews(v);
                        onClickGooglePlus();
                        activity.showActivity("thirdIcon");
                        activity.getAds("thirdIcon");
                        creatTapEvent(2);
                    }
                } else {
                    show();
                    setBackgroundToViews(v);
                    onClickGooglePlus();
                    activity.showActivity("thirdIcon");
                    activity.getAds("thirdIcon");
                    creatTapEvent(2);
                }

                break;
            case R.id.login_with_ralberex:
                // The own-account path hides the dummy layouts instead of showing them and expands
                // the credentials form.
                hide();
                setBackgroundToViews(v);
                onClickLoginWithRalberex();
                activity.showActivity("fourthIcon");
                activity.getAds("fourthIcon");
                creatTapEvent(0);
                break;
            case R.id.forgot_pwd:
                activity.showActivity("forgotPassword");
                activity.getAds("forgotPassword");
                onClickForgotPwd(v);
                break;
            case R.id.signup:
                creatSignupTapEvent();
                onClickSignUp(null);
                break;
            case R.id.login:
                activity.showActivity("login");
                activity.getAds("login");
                onClickLogin();
                break;
        }
    }


    /**
     * Unknown types map to an empty TapType through getAccountType.
     */
    public void creatTapEvent(int type) {
        String actType = getAccountType(type);
        HashMap<String, Object> bkHashMap = new HashMap<String, Object>();
        bkHashMap.put("TapType", actType);
        activity.createCustomEvents(bkHashMap, "Login_Icon_Tap");
    }

    public void creatSignupTapEvent() {
        HashMap<String, Object> bkHashMap = new HashMap<String, Object>();
        bkHashMap.put("TapType", "Signup");
        activity.createCustomEvents(bkHashMap, "SignUp_Tap");
    }


    /**
     * onlclick : Login with Google plus
     */
    public void onClickGooglePlus() {
        // Chains three asynchronous steps: sign in, fetch the profile, then fetch the picture.
        // Only the picture callback with a non-null bitmap continues to getLogInDetail with type
        // 2. A null profile falls back to the own-account form the same way the Facebook and
        // Twitter failures do.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.googlePlusImpl.login(new GooglePlusImpl.GPLoginCallback() {

                @Override
                public void gPlusJobDone() {
                    activity.googlePlusImpl.getUserData(new GooglePlusImpl.GPDataCallback() {

                        @Override
                        public void gPlusJobDone(final Person person) {

                            LogUtils.infoMsg("person values " + person);
                            if (person != null) {
                                final RalberexUser ralberexUser = new RalberexUser();
                                final String email = activity.googlePlusImpl.getEmail();
                                final String userId = person.getId();
                                ralberexUser.setName(person.getDisplayName());
                                ralberexUser.setGooglePlusProfUrl(person.getUrl());
                                ralberexUser.setUserName(person.getId());

                                // The location is copied only when it is non-null, non-empty and
                                // not the literal text "null".
                                if( person.getCurrentLocation()!=null && person.getCurrentLocation().length()>0 &&!person.getCurrentLocation().equalsIgnoreCase("null")) {
                                    ralberexUser.setCountry("" + person.getCurrentLocation());
                                }

                                ralberexUser.setAccountType("google");
                                if (person.hasBirthday()) {

                                    ralberexUser.setDob(person.getBirthday());
                                }
                                if (person.hasGender()) {
                                    // Gender code 0 is stored as "male" and any other code as
                                    // "female". actualGender records whether the profile supplied
                                    // a gender at all.
                                    int gender = person.getGender();
                                    if (gender == 0) {
                                        ralberexUser.setGender("male");
                                    } else {
                                        ralberexUser.setGender("female");
                                    }
                                    ralberexUser.setActualGender("yes");
                                } else {
                                    ralberexUser.setActualGender("no");

                                }

                                activity.googlePlusImpl.getProfilePicture(new GooglePlusImpl.GPImageCallback() {

                                    @Override
                                    public void gPlusJobDone(Bitmap bitMap) {
                                        if (bitMap != null) {
                                            // The picture is written to getStoragePath() plus
                                            // "profilepic.png", the same name BitmapSaveTask uses,
                                            // so each social login overwrites the previous
                                            // picture.
                                            ralberexUser.setImagePath(getStoragePath() + "profilepic.png");
                                            ImageUtils.saveThumbnail(bitMap, getStoragePath() + "profilepic.png");
                                            LogUtils.infoMsg("Stored path--- " + getStoragePath() + "profilepic.png");
                                            ralberexUser.setBitmap(bitMap);
                                            ralberexUser.setTimezone(activity.getDeviceTimeZone());
                                            getLogInDetail(2, ralberexUser, userId, "", email);
                                        }

                                    }

                                });
                                // The friends request is issued right after the picture request
                                // without waiting for either callback.
                                activity.googlePlusImpl.getFriends();

                            } else {
                                LogUtils.infoMsg("unable to fetch google info...");
                                hide();
                                setBackgroundToViews(mLoginWithRalberex);
                                onClickLoginWithRalberex();

                            }
                        }
                    });

                }

            });

        } else {
            activity.showInfoAlert(resources.getString(R.string.no_network), 0, OK, null);
        }
    }

    /**
     * onlclick : Forgot Password
     */
    public void onClickForgotPwd(View v) {
        // The field and hint are reset on each opening because validateEmail may have cleared the
        // text and swapped in an error hint the last time.
        forgotPassword.setText("");
        forgotPassword.setHint(getString(R.string.email));
        onClickForgotPassword(v);
    }

    /**
     * The progress dialog shown here is dismissed either in the callback's failure path or in the
     * service callback of getLogInDetail.
     */
    private void onClickFacebook() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.showProgressDialog();
            activity.facebook.login(activity, fbCallBack);
        } else {
            activity.showInfoAlert(getString(R.string.no_network), 0, OK, null);
        }
    }

    private void onClickTwitter() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.showProgressDialog();
            activity.twitter.login(twitterCallBack);
        } else {
            activity.showInfoAlert(getString(R.string.no_network), 0, OK, null);
        }
    }

    /**
     * fb callback
     */
    private FacebookLoginCallback fbCallBack = new FacebookLoginCallback() {
        // optString returns an empty string for missing keys, so absent fields become "" rather
        // than null. The picture URL is built from the Graph picture endpoint for this id at
        // 500×500, and BitmapSaveTask later downloads it and calls getLogInDetail with type 1.
        @Override
        public void onSuccess(JSONObject fbObject) {
            RalberexUser ralberexUser = new RalberexUser();

            String name = fbObject.optString("name");
            String id = fbObject.optString("id");
            String path = "https://graph.facebook.com/" + id + "/picture?type=large&width=500&height=500";
            String dob = fbObject.optString("birthday");

            String gender = fbObject.optString("gender");
            String email = fbObject.optString("email");
            // The location is handed to the activity; nothing here stores its result on
            // ralberexUser.
            activity.getFacebookUserLocation(fbObject);
            ralberexUser.setUserName(id);
            ralberexUser.setEmail(email);
            ralberexUser.setDob(dob);
            ralberexUser.setName(name.toLowerCase());
            ralberexUser.setActualGender("yes");
            ralberexUser.setGender(gender);
            ralberexUser.setImagePath(path);
            ralberexUser.setAccountType("facebook");
            ralberexUser.setTimezone(activity.getDeviceTimeZone());
            // The thread-pool executor lets this download run alongside other AsyncTasks instead
            // of queuing behind them on the default serial executor.
            BitmapSaveTask task = new BitmapSaveTask(ralberexUser);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onFailed(String errorMessage) {
            activity.dismissProgressDialog();
            hide();
            setBackgroundToViews(mLoginWithRalberex);
            onClickLoginWithRalberex();
        }
    };

    /**
     * On success, the "_normal" size suffix is stripped from the profile image URL to get the
     * full-size image; for example "avatar_normal.png" becomes "avatar.png". The email is then
     * requested separately.
     */
    private TwitterCallBacks twitterCallBack = new TwitterCallBacks() {
        @Override
        public void onSuccess(User user) {
            LogUtils.infoMsg("user details : " + user.toString());
            final RalberexUser ralberexUser = new RalberexUser();
            ralberexUser.setUserName(String.valueOf(user.getId()));
            ralberexUser.setName(user.name);
            ralberexUser.setEmail(user.email);
            String url = user.profileImageUrl.replace("_normal", "");
            ralberexUser.setActualGender("yes");
            ralberexUser.setImagePath(url);
            LogUtils.infoMsg("url is : "+url+" ima: "+user.profileImageUrl+" s: "+user.profileImageUrlHttps+" back: "+user.profileBackgroundImageUrl);

            ralberexUser.setAccountType("twitter");
            ralberexUser.setTimezone(activity.getDeviceTimeZone());
            // Both outcomes of the email request start BitmapSaveTask. On failure the email set
            // from user.email is kept.
            activity.twitter.getEmailFromTwitter(new TwitterEmailCallback() {
                @Override
                public void onSuccess(String email) {
                    LogUtils.infoMsg("email : success---:" + email);
                    ralberexUser.setEmail(email);
                    BitmapSaveTask task = new BitmapSaveTask(ralberexUser);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }

                @Override
                public void onFailure(String message) {
                    LogUtils.infoMsg("email : success---:" + message);

                    BitmapSaveTask task = new BitmapSaveTask(ralberexUser);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        @Override
        public void onFailure(String message) {
            activity.dismissProgressDialog();
            hide();
            setBackgroundToViews(mLoginWithRalberex);
            onClickLoginWithRalberex();

        }
    };

    /**
     * onClick : Signup Option
     */
    private void onClickSignUp(Bundle bundle) {
        // Called with a null bundle from onClick. Without a network only the no-network alert is
        // shown and the terms screen is not opened.
        activity.showActivity("signUp");
        activity.getAds("signUp");
        if (NetworkUtils.isNetworkAvailable(activity))
            activity.launchActivityWithAnim(TermsAndConditionsActivity.class, bundle, 0, false);
        else
            activity.showInfoAlert(getString(R.string.no_network), 0, OK, null);
    }


    /**
     * onClick : Login with ralberex option
     */
    private void onClickLoginWithRalberex() {
        // The visibility check makes this run once: after mSecondLayout is visible, later calls do
        // nothing. The logo moves on from animationLogo to twice that value; for example, 120 px
        // animates from 120 to 240.
        if (mSecondLayout.getVisibility() != View.VISIBLE) {
            activity.isRalberexTypeSelected = true;
            activity.dotLayout.setVisibility(View.INVISIBLE);
            activity.activedot.setVisibility(View.INVISIBLE);

            LogUtils.errorMsg("view dimensions " + mSplashLogo.getX() + " -- " + mSplashLogo.getTop() + "----- " + mSplashLogo.getY());

            // animate logo
            TranslateAnimation splashLogo = AnimUtils.animateView(0, 0,
                    animationLogo, 2 * animationLogo, 500,
                    true, null);
            mSplashLogo.startAnimation(splashLogo);


            // animate layout
            mSecondLayout.setVisibility(View.VISIBLE);

            // Measuring after mSecondLayout becomes visible makes the bottom layout's measured
            // height include the form.
            mTotalBottomLayout.measure(0, 0);
            mSecondLayout.measure(0, 0);

            animationBottolLayout = mTotalBottomLayout.getMeasuredHeight();
            // The bottom block starts offset by the height it gained over the first layout and
            // slides to 0. For example, a total of 600 px and a first layout of 200 px start it
            // 400 px below its final place.
            TranslateAnimation firstLayout = AnimUtils.animateView(0, 0, animationBottolLayout - animationFirstLayout, 0, 500, true, null);
            mTotalBottomLayout.startAnimation(firstLayout);

            Animation slide = AnimationUtils.loadAnimation(activity, R.anim.anim_view_hide);
            mLoginWithText.startAnimation(slide);
            // The label is faded out by the animation and set invisible so it does not reappear
            // when the animation ends.
            mLoginWithText.setVisibility(View.INVISIBLE);
            int marginTop = (int) getActivity().getResources().getDimension(R.dimen.padding_10);
            int marginLeft = (int) getActivity().getResources().getDimension(R.dimen.screen_left_padding);
            int marginRight = (int) getActivity().getResources().getDimension(R.dimen.screen_right_padding);
            int marginBottom = (int) getActivity().getResources().getDimension(R.dimen.padding_10);

            mLoginLayout.setPadding(marginLeft, marginTop, marginRight, marginBottom);


        }
    }

    /**
     * Shared end point of all four login paths. username is the typed email or the provider's user
     * id, password is empty for social logins, and fbUser is null for the own account. The
     * progress dialog is posted to the UI thread because BitmapSaveTask calls this from its
     * background thread.
     */
    public void getLogInDetail(final int typeOfLogin, final RalberexUser fbUser, final String username, final String password, final String email) {

//        typeOfLogin-: 0 ralberex  1 fb 2 google 3 twitter

        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.showProgressDialog();
                }
            });

            // The stored token is cleared before a new registration id is requested.
            SharedPreferencesUtils.writeString(activity, "gcmToken", "");
            gcmRegister = new GCMRegister(activity, new GCMRegistrationIdCallback() {

                @Override
                public void getRegistrationId(String s) {
                    LogUtils.infoMsg("Registration id is " + s);
                    // A null or empty registration id triggers register() again, and the login
                    // call waits for a later callback with a usable id.
                    if (!(s == null || s.length() <= 0)) {
                    activity.app.getUserServices().logIn(username, password, s, fbUser, email, new RalberexServices.IServiceCallBack() {
                            @Override
                            public void jobDone(byte errorCode, Object object) {
                                activity.dismissProgressDialog();
                                // With code 100 a String result is only shown as an alert, while a
                                // RalberexUser result is stored and routed onward.
                                if (errorCode == 100) {

                                    if (object instanceof String) {
                                        String strMessage = object.toString();
                                        activity.showInfoAlert(strMessage, 0, OK, null);
                                    } else if (object instanceof RalberexUser) {
                                        final RalberexUser ralberexUser = ((RalberexUser) object);
                                        // These preference keys mirror the returned profile so
                                        // other screens can read it without the service;
                                        // accountType stores the numeric login type.
                                        activity.app.setRalberexUser(ralberexUser);
                                        SharedPreferencesUtils.writeString(activity, "userId", ralberexUser.getId());
                                        SharedPreferencesUtils.writeString(activity, "gender", ralberexUser.getGender());
                                        SharedPreferencesUtils.writeString(activity, "name", ralberexUser.getName());
                                        SharedPreferencesUtils.writeString(activity, "city", ralberexUser.getCity());
                                        SharedPreferencesUtils.writeString(activity, "country", ralberexUser.getCountry());
                                        SharedPreferencesUtils.writeString(activity, "chatUserName", ralberexUser.getChatUserName());
                                        SharedPreferencesUtils.writeString(activity, "chatPassword", ralberexUser.getChatUserPassword());
                                        SharedPreferencesUtils.writeString(activity, "notificationCount", ralberexUser.getNotificationCount());

                                        SharedPreferencesUtils.writeString(activity, "profilePath", ralberexUser.getImageThumbPath());
                                        SharedPreferencesUtils.writeString(activity, "isSpecialProfile", ralberexUser.getSpecialProfile());
                                        SharedPreferencesUtils.writeString(activity, "session", ralberexUser.getSessionKey());
                                        SharedPreferencesUtils.writeString(activity, "ralberexId", ralberexUser.getRalberexId());
                                        SharedPreferencesUtils.writeString(activity, "ralberexLogo", ralberexUser.getRalberexLogo());
                                        SharedPreferencesUtils.writeInteger(activity, "accountType", typeOfLogin);

                                        SharedPreferencesUtils.writeString(activity, "email", ralberexUser.getEmail());
                                        SharedPreferencesUtils.writeString(activity, "username", ralberexUser.getUserName());
                                        SharedPreferencesUtils.writeString(activity, "timezone", ralberexUser.getTimezone());

                                        // The ringtone id defaults to "-1" when none is stored,
                                        // and it only feeds the Flurry "Sound" lookup below.
                                        String rintId = SharedPreferencesUtils.readString(activity, "ringtone_id", "-1");
                                        SharedPreferencesUtils.writeBoolean(activity, "fromregistation", true);
                                        String query = "select ringtoneFilePath from Ringtone where AssetId = '" + rintId + "'";
                                        LogUtils.infoMsg("query is " + query);

                                        createLiQuidEvent(ralberexUser, typeOfLogin);
                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("userName", ralberexUser.getName());
                                            // Only types 0, 1 and 2 add a loginType, so a Twitter
                                            // login sends just the userName. A Facebook login also
                                            // resets the fbfriends flag.
                                            switch (typeOfLogin) {
                                                case 0:
                                                    json.put("loginType", "ralberex");
                                                    break;
                                                case 1:
                                                    json.put("loginType", "facebook");
                                                    SharedPreferencesUtils.writeBoolean(activity, "fbfriends", false);
                                                    break;
                                                case 2:
                                                    json.put("loginType", "googleplus");
                                                    break;
                                            }
                                            Grab.customEvent("login", json);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        activity.dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
                                            @Override
                                            public void taskComplete(final ArrayList<HashMap<String, String>> data, byte errCode) {
                                                HashMap<String, String> soundName = new HashMap<>();
                                                // A non-null result logs the first row's "name"
                                                // value; a null result logs a fixed default label.
                                                if (data != null) {
                                                    soundName.put("Sound_Name", data.get(0).get("name"));
                                                    FlurryAgent.logEvent("Sound", soundName);
                                                } else {
                                                    soundName.put("Sound_Name", "ralberex deafualt");
                                                    FlurryAgent.logEvent("Sound", soundName);
                                                }

                                            }
                                        });
                                        HashMap<String, String> colorName = new HashMap<>();
                                        String theme = SharedPreferencesUtils.readString(activity, "theme", "midnight blue");
                                        colorName.put("Color_Name", theme);
                                        FlurryAgent.logEvent("Color", colorName);

                                        // Records the installed versionName under
                                        // appVersionUpdated after each successful login.
                                        try {
                                            PackageInfo e = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                                            String version = e.versionName;
                                            SharedPreferencesUtils.writeString(activity, "appVersionUpdated", version);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        // The stored ringtone id is only overwritten when the
                                        // server returns one.
                                        if (ralberexUser.getRingtoneId() != null)
                                            SharedPreferencesUtils.writeString(activity, "ringtone_id", ralberexUser.getRingtoneId());
                                        // Routing order: a "reset_password" status forces the
                                        // password change screen. Otherwise a social login (1, 2
                                        // or 3) whose terms flag is "no" goes to the terms screen
                                        // with the account type, and everything else sets
                                        // afterLogin and opens home. The non-null and null status
                                        // branches apply the same terms rule.
                                        if (ralberexUser.getStatus() != null) {
                                            if (ralberexUser.getStatus().equalsIgnoreCase("reset_password")) {

                                                activity.launchActivityWithAnim(ChangePwdActivity.class, null, 0, true);
                                            } else {
                                                if ((typeOfLogin == 1 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no")) || (typeOfLogin == 2 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no")) || (typeOfLogin == 3 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no"))) {
                                                    SharedPreferencesUtils.writeBoolean(activity, "fromregistation", true);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("type", ralberexUser.getAccountType());
                                                    bundle.putString("terms_n_conditions", ralberexUser.getIsTermsAndConditions());
                                                    createBkSignupEvent(typeOfLogin, "Success");
                                                    activity.launchActivityWithAnim(TermsAndConditionsActivity.class, bundle, 3, false);
                                                } else {
                                                    SharedPreferencesUtils.writeBoolean(activity, "afterLogin", true);

                                                    activity.launchActivityWithAnim(RalberexHomeActivity.class, null, 3, true);
                                                    createBkLoginEvent(typeOfLogin, "Success");
                                                }
                                            }
                                        } else {
                                            if ((typeOfLogin == 1 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no")) || (typeOfLogin == 2 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no")) || (typeOfLogin == 3 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no"))) {
                                                SharedPreferencesUtils.writeBoolean(activity, "fromregistation", true);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("type", ralberexUser.getAccountType());
                                                bundle.putString("terms_n_conditions", ralberexUser.getIsTermsAndConditions());
                                                activity.launchActivityWithAnim(TermsAndConditionsActivity.class, bundle, 3, false);
                                                createBkSignupEvent(typeOfLogin, "Success");
                                            } else {
                                                SharedPreferencesUtils.writeBoolean(activity, "afterLogin", true);
                                                activity.launchActivityWithAnim(RalberexHomeActivity.class, null, 3, true);
                                                createBkLoginEvent(typeOfLogin, "Success");

                                            }
                                        }

                                        // For the own account the user name is passed in the slot
                                        // that social logins fill with the email.
                                        if (typeOfLogin == 0) {

                                            BKRalberexUserInfo.setUserInfo(getActivity(), ralberexUser.getId(), ralberexUser.getDob(), ralberexUser.getName(), ralberexUser.getUserName(), ralberexUser.getGender(), ralberexUser.getAccountType(), ralberexUser.getCountry(), ralberexUser.getCity(), ralberexUser.getTimezone(),ralberexUser.getUserName(),typeOfLogin);
                                        } else {
                                            BKRalberexUserInfo.setUserInfo(getActivity(), ralberexUser.getId(), ralberexUser.getDob(), ralberexUser.getName(), ralberexUser.getEmail(), ralberexUser.getGender(), ralberexUser.getAccountType(), ralberexUser.getCountry(), ralberexUser.getCity(), ralberexUser.getTimezone(),ralberexUser.getUserName(),typeOfLogin);
                                        }


                                    }
                                } else if (errorCode == 101) {

                                    // With code 101 the result is a message string. Social logins
                                    // without a forced update go to the terms screen with their
                                    // typeOfLogin. Own-account logins, or any forced update, show
                                    // the message, whose alert opens the store page when the
                                    // stored flag is "yes". This local isForceUpdate shadows the
                                    // field and comes from preferences.
                                    final String message = ((String) object);
                                    String isForceUpdate = SharedPreferencesUtils.readString(activity, "force_update", "no");
                                    if (typeOfLogin == 1 || typeOfLogin == 2 || typeOfLogin == 3) {
                                        if (isForceUpdate.equalsIgnoreCase("yes")) {

                                            showError(isForceUpdate, message);
                                            createBkLoginEvent(typeOfLogin, "failed");

                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("typeOfLogin", typeOfLogin);
                                            activity.launchActivityWithAnim(TermsAndConditionsActivity.class, bundle, 0, false);
                                        }
                                    } else {
                                        showError(isForceUpdate, message);
                                        createBkLoginEvent(typeOfLogin, "failed");
                                    }
                                } else if (errorCode == 102) {
                                    // With code 102 the result is JSON holding a message and
                                    // userDetails.user_id. A positive answer reactivates that
                                    // account and, when reactivation reports 100, retries through
                                    // onClickLogin, which reads the credentials form fields.
                                    JSONObject jobj = ((JSONObject) object);
                                    try {
                                        createBkLoginEvent(typeOfLogin, "deleted");
                                        String message = jobj.getString("message");
                                        JSONObject loginlist = jobj.getJSONObject("userDetails");
                                        final String userID = loginlist.getString("user_id");
                                        activity.showInfoAlert(message, 1, RalberexConstants.YES, new IAlertCallBack() {
                                            @Override
                                            public void callback(boolean condition) {
                                                if (condition) {
                                                    activity.app.getUserServices().reactivateAccount(userID, "status", new RalberexServices.IServiceCallBack() {
                                                        @Override
                                                        public void jobDone(byte b, Object o) {
                                                            if (b == 100) {
                                                                onClickLogin();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }, false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Any other code is logged as a failed login and passed to
                                    // showErrorDailog with the raw result.
                                    createBkLoginEvent(typeOfLogin, "failed");
                                    activity.showErrorDailog(errorCode, object);
                                }
                            }
                        });
                    } else {
                        gcmRegister.register();
                    }
                }
            });
        } else {
            // Without a network, showErrorDailog gets code 1 and no object.
            activity.showErrorDailog((byte) 1, null);
        }

    }

    /**
     * Shows the message; on dismissal, only an isForceUpdate of "yes" opens the store app, falling
     * back to the web page when no activity handles the market scheme.
     */
    public void showError(final String isForceUpdate, String message) {
        activity.showInfoAlert(message, 0, OK, new IAlertCallBack() {

            @Override
            public void callback(boolean condition) {
                if (isForceUpdate.equalsIgnoreCase("yes")) {
                    final String appPackageName = activity.getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }

        }, false);
    }


    /**
     * Identifies the user to Liquid by server id, with profile properties and an account type
     * name; an unknown typeOfLogin sends an empty Account_Type.
     */
    private void createLiQuidEvent(RalberexUser ralberexUser, int typeOfLogin) {
        String accountType = "";
        switch (typeOfLogin) {
            case 0:
                accountType = "ralberex";
                break;
            case 1:
                accountType = "facebook";
                break;
            case 2:
                accountType = "google";
                break;
            case 3:
                accountType = "twitter";
        }
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("name", ralberexUser.getName());
        properties.put("email", ralberexUser.getUserName());
        properties.put("gender", ralberexUser.getGender());
        properties.put("City", ralberexUser.getCity());
        properties.put("Country", ralberexUser.getCountry());
        properties.put("Account_Type", accountType);
        properties.put("birthday", ralberexUser.getDob());


        Liquid.getInstance().identifyUser(ralberexUser.getId(), properties);
    }

    /**
     * Sends one Login_Status event; status is "Success", "failed" or "deleted" at the call sites
     * in this class.
     */
    public void createBkLoginEvent(int typeOfLogin, String status) {
        String accountType = getAccountType(typeOfLogin);
        HashMap<String, Object> bkHashMap = new HashMap<String, Object>();
        bkHashMap.put("LoginType", accountType);
        bkHashMap.put("LoginStatus", status);
        activity.createCustomEvents(bkHashMap, "Login_Status");
    }

    /**
     * Only a "Success" status adds Registered = "yes"; the call sites in this class always pass
     * "Success".
     */
    public void createBkSignupEvent(int typeOfLogin, String status) {
        String accountType = getAccountType(typeOfLogin);
        HashMap<String, Object> bkHashMap = new HashMap<String, Object>();
        if (status.equals("Success"))
            bkHashMap.put("Registered", "yes");
        bkHashMap.put("RegistrationType", accountType);
        bkHashMap.put("RegistrationStatus", status);
        activity.createCustomEvents(bkHashMap, "Registration_Status");
    }

    /**
     * Maps 0 to 3 onto the provider names used in analytics; any other value returns an empty
     * string.
     */
    private String getAccountType(int typeOfLogin) {
        String accountType = "";
        switch (typeOfLogin) {
            case 0:
                accountType = "ralberex";
                break;
            case 1:
                accountType = "facebook";
                break;
            case 2:
                accountType = "google";
                break;
            case 3:
                accountType = "twitter";
        }
        return accountType;
    }

    /**
     * Sends an updateByKey call with an empty first argument and the key "status"; the callback
     * ignores the outcome, and the status parameter is not passed on.
     */
    public void updateAccountStatus(String status) {
        activity.app.getUserServices().updateByKey("", "status", new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object object) {
            }
        });
    }

    /**
     * Shows the dialog built once in addQuickActionToForgotPassword.
     */
    private void onClickForgotPassword(View v) {
        forgotPwdQuickAction.show();
    }


    /**
     * To add forgot password quick action dialog.
     */
    public void addQuickActionToForgotPassword() {

        // Built once from initObjects. Resize mode keeps the email field above the keyboard inside
        // the dialog.
        View popView = activity.getLayoutInflater().inflate(R.layout.popup_forgot_pwd, null);
        forgotPwdQuickAction = activity.getQuickActionDialog(popView);
        forgotPwdQuickAction.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        forgotPassword = (EditText) forgotPwdQuickAction.findViewById(R.id.forgot_password);
        TextView cancel = (TextView) forgotPwdQuickAction.findViewById(R.id.alert_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forgotPwdQuickAction.dismiss();
            }
        });

        forgotPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the Enter key or the DONE action. Returning false leaves the default
                // editor handling in place.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The email is read here for the request, while validateEmail reads and checks
                    // the same field again.
                    String email = forgotPassword.getText().toString().trim();
                    if (validateEmail()) {
                        forgotPwdQuickAction.dismiss();
                        getForgotPassDetail(email);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Focus must be set before showSoftInput, which only shows the keyboard for the view that
     * currently has focus.
     */
    private void editTextRequstFocus(EditText eText) {
        eText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(eText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Requests a password reset for the given email; offers to reactivate a deleted account.
     */
    private void getForgotPassDetail(final String emailId) {
        // Code 0 shows the returned message. Code 102 offers reactivation and then repeats the
        // request with the dialog's current email once it validates. Any other code shows the
        // message through showError with the stored force_update flag.
        activity.showProgressDialog();
        activity.app.getUserServices().getForgotPass(emailId, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object object) {
                activity.dismissProgressDialog();
                if (errorCode == 0) {
                    String strMessage = object.toString();
                    activity.showInfoAlert(strMessage, 0, OK, null);
                } else if (errorCode == 102) {
                    JSONObject jobj = ((JSONObject) object);
                    try {

                        final String message = jobj.getString("message");
                        JSONObject loginlist = jobj.getJSONObject("userDetails");
                        final String userID = loginlist.getString("user_id");
                        activity.showInfoAlert(message, 1, RalberexConstants.YES, new IAlertCallBack() {
                            @Override
                            public void callback(boolean condition) {

                                if (condition) {
                                    activity.app.getUserServices().reactivateAccount(userID, "status", new RalberexServices.IServiceCallBack() {

                                        @Override
                                        public void jobDone(byte b, Object o) {
                                            if (b == 100) {
                                                String email = forgotPassword.getText().toString().trim();
                                                if (validateEmail()) {
                                                    forgotPwdQuickAction.dismiss();
                                                    getForgotPassDetail(email);

                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }, false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String isForceUpdate = SharedPreferencesUtils.readString(activity, "force_update", "no");
                    showError(isForceUpdate, (String) object);

                }
            }
        });

    }

    /**
     * To validate email id
     */
    public boolean validateEmail() {
        // Returns true only for a non-empty, well-formed trimmed email. An empty field gets a red
        // prompt hint. An invalid one is cleared so the red error hint becomes visible, because a
        // hint only shows while the text is empty.
        boolean emailValidate = false;
        String email = forgotPassword.getText().toString().trim();

        if (!email.isEmpty()) {
            if (InputValidation.checkEmail(email)) {
                emailValidate = true;
            } else {
                forgotPassword.setText("");
                forgotPassword.setHint(getString(R.string.invalid_email_entered));
                forgotPassword.setHintTextColor(Color.RED);
            }
        } else {
            forgotPassword.setHint(getString(R.string.enter_email));
            forgotPassword.setHintTextColor(Color.RED);
        }
        return emailValidate;
    }

    /**
     * Validates the entered credentials and logs in with a ralberex account.
     */
    private void onClickLogin() {
        // For the own account the same trimmed email is sent both as the user name and as the
        // email.
        String u = mUserName.getText().toString().trim();
        String p = mPassword.getText().toString().trim();
        if (validateUserNamePass()) {
            getLogInDetail(0, null, u, p, u);
        }
    }

    /**
     * To validate login user name & password.
     */
    public boolean validateUserNamePass() {
        boolean valid = false;
        String email = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString().trim();

        if (!email.isEmpty()) {
            if (InputValidation.checkEmail(email)) {
                if (!password.isEmpty()) {
                    valid = true;
                } else {
                    activity.showInfoAlert(getString(R.string.enter_pass), 0, OK, null);
                }

            } else {
                activity.showInfoAlert(getString(R.string.invalid_email), 0, OK, null);
            }
        } else {
            activity.showInfoAlert(getString(R.string.valid_enter_email), 0, OK, null);
        }
        return valid;
    }

    /**
     * Marks v selected and clears the selected state of every sibling, so exactly one icon in the
     * row appears active. v's parent must be a ViewGroup.
     */
    public void setBackgroundToViews(View v) {

        ViewGroup vg = (ViewGroup) v.getParent();
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v2 = vg.getChildAt(i);
            if (v == v2)
                v2.setSelected(true);
            else
                v2.setSelected(false);
        }
    }

    /**
     * Runs the login status check once the splash delay has passed.
     */
    private class SplashRunnable implements Runnable {
        /**
         * Posted once from onCreateView and removed in onBackPressed.
         */
        @Override
        public void run() {
            checkLogiStatus();
        }
    }

    /**
     * Only TUTORIAL_REQUEST runs the status check again; other request codes fall through to the
     * base class only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TUTORIAL_REQUEST) {
            checkLogiStatus();
        }
    }

    /**
     * Submits only on the key-down event or when no event is given, and only for the GO or NULL
     * action ids. For a hardware Enter the down event has actionId IME_NULL and logs in, while the
     * matching up event is ignored. It returns true only when a login was started.
     */
    protected TextView.OnEditorActionListener loginEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean consumed = false;
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_GO) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
                        onClickLogin();
                        consumed = true;
                    }
                }
            }
            return consumed;
        }
    };

    /**
     * Downloads an image from the given URL and decodes it.
     *
     * @param profileImageUrl Profile Image Url.
     * @return the decoded bitmap, or null if it could not be loaded
     */
    public static Bitmap getBitmapFromURL(String profileImageUrl) {
        // Performs a blocking HTTP request, so it must not run on the main thread. It returns null
        // on an IOException, and decodeStream also returns null for data it cannot decode.
        Bitmap bitmap;
        try {
            URL url = new URL(profileImageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException ex) {
            ex.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /***
     * Method to get profile picture stored storage path
     *
     * @return String
     */
    public String getStoragePath() {

        // With external storage mounted, returns the external root followed by a separator.
        // Otherwise returns the absolute path of the app-private "imageDir" directory, which
        // getDir creates if needed.
        String imageSdCardPath;
        Boolean isSDP = false;
        isSDP = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDP) {
            imageSdCardPath = Environment.getExternalStorageDirectory() + File.separator;
        } else {
            ContextWrapper objContextWrapper = new ContextWrapper(activity);
            File objDirectory = objContextWrapper.getDir("imageDir", Context.MODE_PRIVATE);
            imageSdCardPath = objDirectory.getAbsolutePath();
        }
        return imageSdCardPath;

    }

    /**
     * Downloads the social profile picture, stores it and continues the login.
     */
    private class BitmapSaveTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Set by the constructor; doInBackground reads the image URL and account type from it and
         * replaces the image path with the local file.
         */
        public RalberexUser ralberexUser = null;

        /**
         * constructor taking the user whose profile picture is to be loaded
         */

        public BitmapSaveTask(RalberexUser ralberexUser) {

            this.ralberexUser = ralberexUser;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtils.infoMsg("Bitmap Async 2 ");
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a worker thread. The remote URL is downloaded and saved as the local
            // thumbnail before getLogInDetail is called: type 1 for facebook, 3 for twitter, and
            // no login for any other account type. The params are not used, and the method always
            // returns null.
            try {
                URL url = new URL(ralberexUser.getImagePath());
                LogUtils.infoMsg("path to fb : " + url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(is);
                ralberexUser.setBitmap(myBitmap);

                ImageUtils.saveThumbnail(myBitmap, getStoragePath() + "profilepic.png");
                ralberexUser.setImagePath(getStoragePath() + "profilepic.png");
                // The image path is updated before the login call, so the service receives the
                // local file path instead of the remote URL.
                if (ralberexUser.getAccountType().equalsIgnoreCase("facebook")) {
                    getLogInDetail(1, ralberexUser, ralberexUser.getUserName(), "", ralberexUser.getEmail());
                } else if (ralberexUser.getAccountType().equalsIgnoreCase("twitter")) {
                    getLogInDetail(3, ralberexUser, ralberexUser.getUserName(), "", ralberexUser.getEmail());
                }
            } catch (IOException im) {
                // On a download failure, setImagePath has not run, so the user is sent with the
                // remote URL still as its image path. Any account type other than facebook is
                // treated as twitter (3) here.
                LogUtils.verboseMsg(im.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        getLogInDetail(ralberexUser.getAccountType().equalsIgnoreCase("facebook") ? 1 : 3, ralberexUser, ralberexUser.getUserName(), "", ralberexUser.getEmail());
                    }
                });
            } catch (OutOfMemoryError om) {
                // An OutOfMemoryError while decoding is only logged, and no login call follows.
                LogUtils.verboseMsg(om.getMessage());
            }
            return null;
        }
    }

    /**
     * Switches to the own-account form with the same three steps the social login failure
     * callbacks use.
     */
    public void selectRalberexImage() {
        hide();
        setBackgroundToViews(mLoginWithRalberex);
        onClickLoginWithRalberex();
    }
}
