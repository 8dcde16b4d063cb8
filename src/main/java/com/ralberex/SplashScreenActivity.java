/*
 * Shows a full-screen splash, then either sends a stored session straight to the home activity or
 * reveals a login panel with Facebook, Google+ and email/password sign-in, plus forgot-password
 * and sign-up. onCreate reads an optional nested bundle for a sign-up handoff or a session-expiry
 * and force-update message. It then either starts the tutorial for a result or posts
 * SplashRunnable after a delay, and both paths end in checkLogiStatus. The three login paths meet
 * in getLogInDetail with a type code (0 email, 1 Facebook, 2 Google+), which gets a push
 * registration id, calls the login service, saves the returned profile to shared preferences, logs
 * analytics and picks the next screen.
 */
package com.ralberex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import android.widget.TextView;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.notifications.GCMRegister;
import com.ralberex.app.notifications.GCMRegistrationIdCallback;
import com.ralberex.app.user.ChangePwdActivity;
import com.ralberex.app.user.TermsAndConditionsActivity;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.Social.FacebookLoginCallback;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.GooglePlusImpl;
import com.ralberex.utils.ImageUtils;
import com.ralberex.utils.InputValidation;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.plus.model.people.Person;
import com.grab.Grab.Grab;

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

public class SplashScreenActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Delay in milliseconds before SplashRunnable runs checkLogiStatus; it is used only when the
	 * tutorial has already been completed.
	 */
	private final int SPLASH_SCREEN_DURATION=3000;
	/**
	 * The handler and runnable are kept in fields so that onKeyDown can remove the pending post
	 * when back is pressed during the splash.
	 */
	private Handler mSplashHandler=null;
	private SplashRunnable mSplashRunnable=null;
	private ImageView mSplashLogo=null,mLoginWithFacebook=null,mLoginWithGooglePlus=null,mLoginWithRalberex=null;
	private LinearLayout mTotalBottomLayout=null,mSecondLayout=null;
	/**
	 * Pixel offsets for the entry animations: animationLogo comes from a dimension resource and
	 * animationFirstLayout from the first layout's measured height, both set in animateLogo.
	 * onClickLoginWithRalberex reuses them, so animateLogo has to run first.
	 */
	private float animationBottolLayout,animationFirstLayout,animationLogo;
	private LinearLayout mFirstLayout;
	public LinearLayout mLoginWithText = null;
	private Dialog forgotPwdQuickAction = null;
	private EditText mUserName=null, mPassword=null;
	private TextView forgotPasswordTv=null;
	private TextView signUp=null,login=null;
	protected Resources resources=null;
	private FrameLayout mDummyLayout1,mDummyLayout2;
	private ImageView mBackToTutorialImage;
	/**
	 * Set from the intent's session-expire extra; when true, onCreate shows sessionMessage in an
	 * alert.
	 */
	private boolean isSessionExpired=false;
	protected String screenFrom="";
	/**
	 * Request code that lets onActivityResult tell the tutorial result apart from request code 0
	 * (Google+) and everything else, which goes to the Facebook handler.
	 */
	private int TUTORIAL_REQUEST=4284;
	private String sessionMessage="";
	/**
	 * Holds "yes" or "no" from the intent's force_update extra; the default "no" lets
	 * checkLogiStatus run checkAPIVersion.
	 */
	private String isForceUpdate="no";
	/**
	 * Page-event id from createPageEvent; onPause closes it, and onResume closes it and then opens
	 * a new one.
	 */
	private String mEventId = "";
	/**
	 * Kept in a field so the registration callback in getLogInDetail can call register() on the
	 * same instance when no id is available yet.
	 */
	protected GCMRegister gcmRegister=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Resets the flag on every launch; it is set back to true on the sign-up handoff, after a
		// successful login and before the terms screen.
		SharedPreferencesUtils.writeBoolean(this, "fromregistation", false);
		//Hide status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		// The theme must be set before setContentView so the inflated views use it; any stored
		// value other than "aurora", including the default, selects the blue theme.
		String getTheme = SharedPreferencesUtils.readString(context, "theme", "midnight blue");
		if(getTheme.equalsIgnoreCase("aurora")){
			setTheme(R.style.AppThemeWhite);
		}else{
			setTheme(R.style.AppThemeBlue);
		}
		setContentView(R.layout.activity_splash_screen);
		resources = getResources();
		// initViews must run first, because initObjects and initListeners use the view fields it
		// fills.
		initViews();
		initObjects();
		initListeners();
		createVideoDirectories();
		// The extras arrive nested in a Bundle stored under the key "Bundle"; a missing bundle
		// skips both the sign-up and the session-expiry handling.
		Bundle b = getIntent().getBundleExtra("Bundle");
		if (b!=null) {
			if(b.containsKey("screenFrom")){
				screenFrom = b.getString("screenFrom");
				if(!TextUtils.isEmpty(screenFrom)){
					// Only "signUp" has a case: it marks the registration flag and forwards
					// straight to the home activity. Any other value is only kept in screenFrom,
					// which checkLogiStatus reads later.
					switch(screenFrom){
					case "signUp":
						SharedPreferencesUtils.writeBoolean(this, "fromregistation", true);
						String userId = SharedPreferencesUtils.readString(this, "userId", "");
						Intent home=new Intent(this,RalberexHomeActivity.class);
						home.putExtra("Bundle", true);
						animationStyle(3);
						startActivity(home);
						finish();
						break;
					}
					
				}
			}
			else if(b.containsKey("com.ralberex.session.expire")){
				isSessionExpired=b.getBoolean("com.ralberex.session.expire");
				if(b.containsKey("force_update")){
					isForceUpdate = b.getString("force_update");
				}
				sessionMessage = b.getString("message");

				// An empty message from the intent falls back to the "message" preference.
				if(sessionMessage.length()==0){
					sessionMessage = SharedPreferencesUtils.readString(context, "message", "");
				}
			}
		}
		if (isSessionExpired) {
			// The alert's callback acts only when a force update was requested. It tries the
			// market: URI first and falls back to the web store URL when no activity can handle
			// market links.
			showInfoAlert(sessionMessage, 0, RalberexConstants.OK,new IAlertCallBack() {

				@Override
				public void callback(boolean condition) {
					if(isForceUpdate.equalsIgnoreCase("yes")){
						final String appPackageName = context.getPackageName();
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						} catch (android.content.ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
						}
					}
				}
			});
		}
		// On first run the tutorial is started for a result; onActivityResult then calls
		// checkLogiStatus, so both branches reach the same routing decision.
		boolean isTutorialDone = SharedPreferencesUtils.readBoolean(this, "tutorialCompleted", false);
		if(!isTutorialDone){
			Intent tutorial=new Intent(this,SlideTutorialActivity.class);
			tutorial.putExtra("Bundle", true);
			animationStyle(1);
			startActivityForResult(tutorial,TUTORIAL_REQUEST);
		}else{
			try{
				mSplashHandler=new Handler();
				mSplashRunnable=new SplashRunnable();
				mSplashHandler.postDelayed(mSplashRunnable,SPLASH_SCREEN_DURATION); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}	    
		}

		// Grab is initialised here; onStart, onStop, onResume and onPause forward the lifecycle to
		// it.
		Grab.init(this,"YOUR_GRAB_API_KEY",false);
	}

	@Override
	protected void onStart(){
		super.onStart();
		Grab.handleStart();
	}

	@Override 
	protected void onStop() {
		super.onStop();
		Grab.handleStop();
	}


	public void initViews() {
		mSplashLogo=(ImageView)findViewById(R.id.splash_screen_logo);
		mTotalBottomLayout=(LinearLayout)findViewById(R.id.total_layout);
		mFirstLayout=(LinearLayout)findViewById(R.id.first_layout);
		mSecondLayout=(LinearLayout)findViewById(R.id.second_layout);
		mLoginWithFacebook=(ImageView)findViewById(R.id.login_with_facebook);
		mLoginWithText=(LinearLayout)findViewById(R.id.login_with_text);
		mLoginWithGooglePlus=(ImageView)findViewById(R.id.login_with_googleplus);
		mLoginWithRalberex=(ImageView)findViewById(R.id.login_with_ralberex);
		// The login fields, login button, forgot-password link and sign-up link are looked up
		// inside mSecondLayout, the panel onClickLoginWithRalberex reveals.
		mUserName=(EditText)mSecondLayout.findViewById(R.id.login_username);
		mPassword=(EditText)mSecondLayout.findViewById(R.id.login_password);
		login=(TextView)mSecondLayout.findViewById(R.id.login);
		forgotPasswordTv=(TextView)mSecondLayout.findViewById(R.id.forgot_pwd);
		signUp=(TextView)mSecondLayout.findViewById(R.id.signup);
		mDummyLayout1=(FrameLayout)findViewById(R.id.dummy1);
		mDummyLayout2=(FrameLayout)findViewById(R.id.dummy2);
		mBackToTutorialImage=(ImageView)findViewById(R.id.back_to_tutorial);
		// Hidden until animateLogo shows it with the first login layout.
		mBackToTutorialImage.setVisibility(View.GONE);
	}

	/**
	 * Shown when a social login starts. The dummy frames are registered as click targets, but
	 * onClick has no case for their ids, so taps on them do nothing. The email and password fields
	 * are also cleared.
	 */
	public void show(){
		mDummyLayout1.setVisibility(View.VISIBLE);
		mDummyLayout2.setVisibility(View.VISIBLE);
		mUserName.setText("");
		mPassword.setText("");
	}
	/**
	 * Used when the email/password panel is chosen, so the dummy frames no longer cover it.
	 */
	public void hide(){
		mDummyLayout1.setVisibility(View.GONE);
		mDummyLayout2.setVisibility(View.GONE);


	}
	public void initObjects() {
		// Builds the forgot-password dialog and assigns the forgotPassword field, which
		// onClickForgotPwd and validateEmail dereference.
		addQuickActionToForgotPassword();
	}

	/**
	 * Every clickable view routes to this activity's onClick, which switches on the view id.
	 */
	public void initListeners() {
		mLoginWithFacebook.setOnClickListener(this);
		mLoginWithGooglePlus.setOnClickListener(this);
		mLoginWithRalberex.setOnClickListener(this);
		login.setOnClickListener(this);
		forgotPasswordTv.setOnClickListener(this);
		signUp.setOnClickListener(this);
		mDummyLayout1.setOnClickListener(this);
		mDummyLayout2.setOnClickListener(this);
		mBackToTutorialImage.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.infoMsg("::::::closed");
		// The previous page event is closed before a new one is created, so each resume leaves
		// exactly one open page event; the timed Flurry event is likewise ended and then
		// restarted.
		closeEvent(mEventId);
		FlurryAgent.endTimedEvent("Login_Screen");
		FlurryAgent.logEvent("Login_Screen", true);
		mEventId = createPageEvent("Login_Screen");
		LogUtils.infoMsg("::::::created");
		Grab.handleResume();
	}

	@Override 
	protected void onDestroy(){
		super.onDestroy();
		// Ends the timed Login_Screen event that onResume started.
		FlurryAgent.endTimedEvent("Login_Screen");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the page event opened in onResume; onResume closes it again before creating a new
		// one.
		closeEvent(mEventId);
		LogUtils.infoMsg("::::::closed");
		Grab.handlePause();
	}

	public void animateLogo(){
		// Runs only when no stored session is routed to home, so the tracked event marks the login
		// screen being shown.
		Liquid.getInstance().track("App_Login");
		animationLogo=resources.getDimension(R.dimen.logo_animation_position);
		TranslateAnimation splashLogo=AnimUtils.animateView(0,0, 0,animationLogo, 500,  true, null);
		mSplashLogo.startAnimation(splashLogo); 
		// measure(0, 0) passes UNSPECIFIED specs, giving the layout's natural height before it has
		// been laid out; that height is the distance the layout slides in from.
		mFirstLayout.measure(0, 0);  
		animationFirstLayout=mFirstLayout.getMeasuredHeight();
		TranslateAnimation firstLayout=AnimUtils.animateView(0,0, animationFirstLayout,0, 500,  true, null); 
		mFirstLayout.setVisibility(View.VISIBLE);
		mBackToTutorialImage.setVisibility(View.VISIBLE);
		mFirstLayout.startAnimation(firstLayout);
	} 

	/**
	 * Posted by onCreate on a Handler created on the main thread, so run executes on the UI thread
	 * and can touch views.
	 */
	private class SplashRunnable implements Runnable
	{
		@Override
		public void run()
		{
			checkLogiStatus();
		}
	}

	/**
	 * Reached either from SplashRunnable or from the tutorial result. The API version check is
	 * skipped once a force update has already been flagged.
	 */
	private void checkLogiStatus(){
		if(isForceUpdate.equalsIgnoreCase("no")){
			checkAPIVersion();
		}
		// Leaves fullscreen for the login form, and adjustPan keeps the focused field visible
		// above the keyboard without resizing the layout.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 

		String user_id=SharedPreferencesUtils.readString(this, "userId", null);

		// A stored non-empty userId means an earlier login saved a session, so home is opened with
		// this intent's extras. The signUp case is excluded because onCreate already forwarded it.
		if (!TextUtils.isEmpty(user_id) && !screenFrom.equalsIgnoreCase("signUp")) {
			LogUtils.infoMsg("called called splash");
			launchActivityWithAnim(RalberexHomeActivity.class,getIntent().getExtras(),
					3, true);
		} else {
			// No session: clears the badge count and animates the login options into view.
			setBadge(SplashScreenActivity.this, 0);
			animateLogo();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			// Removing the pending runnable stops checkLogiStatus from launching a screen after
			// this activity has finished; returning true consumes the back key.
			if (mSplashHandler!=null) {
				mSplashHandler.removeCallbacks(mSplashRunnable);
			}
			finish();		
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;

		}
		return flag;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.back_to_tutorial:
			Intent tutorial=new Intent(this,SlideTutorialActivity.class);
			tutorial.putExtra("Bundle", true);
			animationStyle(1);
			startActivity(tutorial);
			break;
		case R.id.login_with_facebook:
			// Each login option marks itself selected among its siblings, toggles the dummy
			// frames, then reports the tap through showActivity and getAds with a tag before
			// starting its flow.
			setBackgroundToViews(v);
			show();
			onClickFacebook();
			showActivity("firstIcon");
			getAds("firstIcon");
			break;
		case R.id.login_with_googleplus:
			show();
			setBackgroundToViews(v);
			onClickGooglePlus();
			showActivity("secondIcon");
			getAds("secondIcon");
			break;
		case R.id.login_with_ralberex:
			hide();
			setBackgroundToViews(v);
			onClickLoginWithRalberex();
			showActivity("thirdIcon");
			getAds("thirdIcon");
			break;
		case R.id.forgot_pwd:
			// The tap is reported before the dialog opens; sign-up does its reporting inside
			// onClickSignUp instead.
			showActivity("forgotPassword");
			getAds("forgotPassword");
			onClickForgotPwd(v);
			break;
		case R.id.signup:
			onClickSignUp(null);
			break;
		case R.id.login:
			showActivity("login");
			getAds("login");
			onClickLogin();
			break;
		default:
			break;
		}

	}

	/**
	 * Runs three nested callbacks: connect, fetch the profile, then fetch the picture. The login
	 * request is sent only from the picture callback and only when a bitmap arrives, so a null
	 * picture ends the flow without logging in.
	 */
	public void onClickGooglePlus()
	{
		if(!NetworkUtils.isNetworkAvailable(context))
		{
			showInfoAlert(resources.getString(R.string.no_network), 0, RalberexConstants.OK,null);
			return;
		}
		googlePlusImpl.login(new GooglePlusImpl.GPLoginCallback() {

			@Override
			public void gPlusJobDone() {
				googlePlusImpl.getUserData(new GooglePlusImpl.GPDataCallback() {

					@Override
					public void gPlusJobDone(final Person person) {
						LogUtils.infoMsg("person values "+person);
						// A null person falls back to the email/password panel, as a Facebook
						// failure does.
						if(person!=null){
							final RalberexUser ralberexUser = new RalberexUser();
							String email=googlePlusImpl.getEmail();
							final String gplusId =person.getId();
							ralberexUser.setName(person.getDisplayName());
							ralberexUser.setGooglePlusProfUrl(person.getUrl());
							// The Google id is used as the username and passed as the username
							// argument of getLogInDetail with an empty password.
							ralberexUser.setUserName(person.getId());
							if(person.getCurrentLocation()!=null){
								// The location is stored as country only when it is non-empty and
								// not the literal text "null".
								if(person.getCurrentLocation().length()>0  && !person.getCurrentLocation().equalsIgnoreCase("null"))
									ralberexUser.setCountry(""+person.getCurrentLocation());
							}

							ralberexUser.setAccountType("google");
							if(person.hasBirthday()){
								ralberexUser.setDob(person.getBirthday());
							}
							if(person.hasGender()){
								int gender = person.getGender();
								// Gender 0 maps to "male", and every other value maps to "female".
								if(gender==0){
									ralberexUser.setGender("male");

								} else{
									ralberexUser.setGender("female");
								}
							}
							googlePlusImpl.getProfilePicture(new GooglePlusImpl.GPImageCallback() {

								@Override
								public void gPlusJobDone(Bitmap bitmap) {
									if(bitmap!=null){
										// The picture is saved as profilepic.png under
										// getStoragePath, and that local path replaces the profile
										// URL set above.
										ralberexUser.setImagePath(getStoragePath()+"profilepic.png");
										ImageUtils.saveThumbnail(bitmap, getStoragePath()+"profilepic.png");
										LogUtils.infoMsg("Stored path--- "+getStoragePath()+"profilepic.png");
										ralberexUser.setBitmap(bitmap); 
										ralberexUser.setTimezone(getDeviceTimeZone());
										// Type 2 marks a Google+ login in getLogInDetail,
										// createLiQuidEvent and the Grab event.
										getLogInDetail(2,ralberexUser, gplusId,"",email);

									}
								}
							});

							// Called right after the picture request, without waiting for its
							// result.
							googlePlusImpl.getFriends();
						}
						else {
							LogUtils.infoMsg("unable to fetch google info...");
							hide();
							setBackgroundToViews(mLoginWithRalberex);
							onClickLoginWithRalberex();
						}
					} 
				});
			}
		});   
	}




	public void onClickForgotPwd(View v) 
	{
		// Resets text, hint and hint colour first, because validateEmail turns the hint red and
		// changes its text on bad input.
		forgotPassword.setText("");
		forgotPassword.setHint(getString(R.string.email));
		forgotPassword.setHintTextColor(resources.getColor(R.color.purple_text_color));
		onClickForgotPassword(v);
	}

	/**
	 * Graph fields are read with optString, so a missing key gives an empty string instead of an
	 * exception. The name is lower-cased, and the picture URL is built from the id at 500x500. The
	 * download and the login request are then handed to BitmapSaveTask so no network I/O runs on
	 * the UI thread.
	 */
	private FacebookLoginCallback fbCallBack = new FacebookLoginCallback() {
		@Override
		public void onSuccess(JSONObject fbObject)
		{
			dismissProgressDialog();
			RalberexUser ralberexUser = new RalberexUser();

			String name = fbObject.optString("name");
			final String id =fbObject.optString("id");
			String imagePath = "https://graph.facebook.com/"+id+"/picture?type=large&width=500&height=500";
			String dob = fbObject.optString("birthday");
			String gender=fbObject.optString("gender");
			String email = fbObject.optString("email");
			getFacebookUserLocation(fbObject);
			ralberexUser.setUserName(id);
			ralberexUser.setEmail(email);
			ralberexUser.setDob(dob);
			ralberexUser.setName(name.toLowerCase());
			ralberexUser.setGender(gender);
			ralberexUser.setImagePath(imagePath);
			ralberexUser.setAccountType("facebook");
			ralberexUser.setTimezone(getDeviceTimeZone());
			BitmapSaveTask bitmapAyncTask = new BitmapSaveTask(ralberexUser);
			bitmapAyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		public void onFailed(String error)
		{
			// Any Facebook error falls back to the email/password panel after the progress dialog
			// is dismissed.
			dismissProgressDialog();
			hide();
			setBackgroundToViews(mLoginWithRalberex);
			onClickLoginWithRalberex();
		}
	};

	private void onClickFacebook() {
		if(!NetworkUtils.isNetworkAvailable(context))
		{
			showInfoAlert(getString(R.string.no_network), 0, RalberexConstants.OK,null);
			return;
		}
		// The progress dialog shown here is dismissed by fbCallBack on both success and failure.
		showProgressDialog();
		facebook.login(this,fbCallBack);
	}


	/**
	 * Blocking download that must not run on the main thread; it returns null on IOException, and
	 * decodeStream also returns null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String src)
	{
		URL url=null;
		Bitmap bitmap=null;
		try 
		{
			url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	public String getStoragePath() { 
		String path = "";
		// When external storage is mounted, the root path with a trailing separator is returned;
		// otherwise the path of the app-private "imageDir" directory is returned.
		Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(isSDPresent) {
			path = Environment.getExternalStorageDirectory()+File.separator;
		} else {
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			path = directory.getAbsolutePath();
		}
		return path;
	}

	/**
	 * The user object passed in is filled and then handed to getLogInDetail; the execute
	 * parameters and the returned bitmap are unused, and doInBackground always returns null.
	 */
	private class BitmapSaveTask extends AsyncTask<String, Void, Bitmap> {
		public RalberexUser ralberexUser=null;
		public BitmapSaveTask(RalberexUser ralberexUser){
			this.ralberexUser = ralberexUser;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtils.infoMsg("Bitmap Async 2 ");
		}


		@Override
		protected Bitmap doInBackground(String... params) 
		{
			URL url = null;
			Bitmap myBitmap=null;
			try
			{
				url = new URL(ralberexUser.getImagePath());
				LogUtils.infoMsg("path to fb : "+url);
				HttpURLConnection connection =(HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				myBitmap= BitmapFactory.decodeStream(input);
				// On success the bitmap is attached, saved as a thumbnail, and imagePath is
				// switched from the remote URL to the local file before logging in as type 1.
				ralberexUser.setBitmap(myBitmap);
				ImageUtils.saveThumbnail(myBitmap, getStoragePath()+"profilepic.png");
				ralberexUser.setImagePath(getStoragePath()+"profilepic.png");
				getLogInDetail(1,ralberexUser, ralberexUser.getUserName(),"",ralberexUser.getEmail());
			}
			catch (IOException e)
			{
				LogUtils.verboseMsg(e.getMessage());
				// If the download fails, the login still goes ahead on the UI thread, and
				// imagePath keeps the remote picture URL.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLogInDetail(1,ralberexUser, ralberexUser.getUserName(),"",ralberexUser.getEmail());
					}
				});
			}
			catch(OutOfMemoryError e)
			{
				// An OutOfMemoryError is only logged, so no login request is sent in that case.
				LogUtils.verboseMsg(e.getMessage());
			}
			return null;
		}

	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is handled as the Google+ connection result: a result code of 0
		// (cancelled) falls back to the email panel, and the client reconnects unless a connection
		// is already in progress.
		if(requestCode==0){
			if (resultCode==0) {
				hide();
				setBackgroundToViews(mLoginWithRalberex);
				onClickLoginWithRalberex();
			}
			if (!googlePlusImpl.isConnecting()){
				googlePlusImpl.connectTo();
			}
		} else if(requestCode==TUTORIAL_REQUEST){
			checkLogiStatus();
		} else {
			// Every other request code is passed to the Facebook helper so its login flow can
			// finish.
			facebook.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void onClickLogin()
	{
		String userName=mUserName.getText().toString().trim();
		String password=mPassword.getText().toString().trim();
		if(validateUserNamePass()){
			// The email typed as username is also passed as the email argument; type 0 means email
			// login, and no user object is sent.
			getLogInDetail(0,null,userName,password,userName);
		}
	}

	public void addQuickActionToForgotPassword() {
		View contentView =  getLayoutInflater().inflate(R.layout.popup_forgot_pwd, null);
		forgotPwdQuickAction=getQuickActionDialog(contentView);
		// adjustResize shrinks the dialog window so the keyboard does not cover the email field.
		forgotPwdQuickAction.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		forgotPassword=(EditText) forgotPwdQuickAction.findViewById(R.id.forgot_password);
		TextView cancel=(TextView)forgotPwdQuickAction.findViewById(R.id.alert_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				forgotPwdQuickAction.dismiss();
			}
		});
		forgotPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the Enter key or the IME done action submits. Returning false leaves the
				// default editor handling in place, and the dialog closes only when the email is
				// valid.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					String email=forgotPassword.getText().toString().trim();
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
	 * Focus must be requested before showSoftInput, which shows the keyboard for the focused
	 * editor; SHOW_IMPLICIT marks the request as not user-initiated.
	 */
	private void editTextRequstFocus(EditText editText) {
		editText.requestFocus();
		InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Assigned in addQuickActionToForgotPassword and shared by onClickForgotPwd, validateEmail and
	 * the reactivation retry.
	 */
	private EditText forgotPassword=null;
	private void onClickForgotPassword(View v) {
		forgotPwdQuickAction.show();
	}

	/**
	 * Result code 0 carries a message string. Code 102 carries JSON with a message and
	 * userDetails.user_id; a YES answer reactivates the account and, on code 100, revalidates the
	 * dialog field and calls this method again. Other codes show the error, with a store link when
	 * the stored force_update is "yes".
	 */
	private void getForgotPassDetail(String emailId) { 
		showProgressDialog();
		app.getUserServices().getForgotPass(emailId, new RalberexServices.IServiceCallBack() {
			@Override
			public void jobDone(byte errorCode, Object object) {
				dismissProgressDialog(); 
				if(errorCode==0){
					String message=object.toString();
					showInfoAlert(message, 0, RalberexConstants.OK,null);
				}else if(errorCode==102){
					JSONObject jobj=(JSONObject)object;
					try {
						final String message=jobj.getString("message");
						final String userID=jobj.getJSONObject("userDetails").getString("user_id");
						showInfoAlert(message, 1, RalberexConstants.YES,new IAlertCallBack() {
							@Override
							public void callback(boolean condition) {
								if(condition){
									app.getUserServices().reactivateAccount(userID,"status",new RalberexServices.IServiceCallBack() {

										@Override
										public void jobDone(byte errorCode, Object object) {
											if(errorCode==100){
												String email=forgotPassword.getText().toString().trim();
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
				}else{
					String update = SharedPreferencesUtils.readString(SplashScreenActivity.this, "force_update", "no");
					showError(update, (String) object);
				} 
			}
		});
	}

	private void onClickSignUp(Bundle bundle) {
		// The tap is reported before the network check, so it is counted even when offline;
		// onClick passes a null bundle.
		showActivity("signUp");
		getAds("signUp");
		if(!NetworkUtils.isNetworkAvailable(context))
		{
			showInfoAlert(getString(R.string.no_network), 0, RalberexConstants.OK,null);
			return;
		}
		launchActivityWithAnim(TermsAndConditionsActivity.class,bundle,
				0,false);
	}


	private void onClickLoginWithRalberex() {
		// The visibility check makes this run only once, while the login panel is hidden.
		if(mSecondLayout.getVisibility()!=View.VISIBLE){

			LogUtils.errorMsg("view dimensions "+mSplashLogo.getX()+" -- "+mSplashLogo.getTop()+"----- "+mSplashLogo.getY());
			// The logo continues from where animateLogo left it to twice that offset; for example,
			// with animationLogo at 100 px it moves from 100 to 200 px.
			TranslateAnimation splashLogo=AnimUtils.animateView(0,0, animationLogo,animationLogo*2, 500,  true, null);
			mSplashLogo.startAnimation(splashLogo); 

			// The panel is made visible before measuring, so the total layout's height includes
			// it. If the total is 600 px and the first layout 250 px, the block starts 350 px
			// lower and slides to 0, which makes the new panel rise from below.
			mSecondLayout.setVisibility(View.VISIBLE);
			mTotalBottomLayout.measure(0,0);
			mSecondLayout.measure(0,0);
			animationBottolLayout=mTotalBottomLayout.getMeasuredHeight();
			TranslateAnimation firstLayout=AnimUtils.animateView(0,0, animationBottolLayout-animationFirstLayout, 0, 500,  true, null); 
			mTotalBottomLayout.startAnimation(firstLayout);

			Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_view_hide);
			mLoginWithText.startAnimation(slide);
			// INVISIBLE keeps the text's space in the layout, so the other views do not shift
			// after the fade-out.
			mLoginWithText.setVisibility(View.INVISIBLE); 
		}
	} 

	/**
	 * Shared by all three login types. It may be called from BitmapSaveTask's worker thread, which
	 * is why the progress dialog is posted with runOnUiThread.
	 */
	public void getLogInDetail(final int typeOfLogin, final RalberexUser fbUser,final String username,
			final String password, final String email)
	{
		if(!NetworkUtils.isNetworkAvailable(context)){
			showErrorDailog((byte) 1,null);
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog();	
			}
		});
		// The stored token is cleared before a fresh registration is requested for this login.
		SharedPreferencesUtils.writeString(SplashScreenActivity.this, "gcmToken", "");
		gcmRegister=new GCMRegister(this,new GCMRegistrationIdCallback() {

			@Override
			public void getRegistrationId(String regId) {
				LogUtils.infoMsg("Registration id received");
				// The login request is sent only with a non-empty registration id; otherwise
				// register() is called on the same GCMRegister instead.
				if(regId!=null && regId.length()>0)
					app.getUserServices().logIn(username, password, regId, 
							fbUser,email,new RalberexServices.IServiceCallBack()
					{ 
						@Override
						public void jobDone(byte errorCode, Object object)
						{
							dismissProgressDialog();
							// Code 100 is success: a String result is only a message to show,
							// while a user object is stored in the application and saved to
							// preferences below.
							if(errorCode==100)
							{
								if(object instanceof String){
									String message=object.toString();
									showInfoAlert(message, 0, RalberexConstants.OK,null);
								}else if(object instanceof RalberexUser){
									RalberexUser ralberexUser=(RalberexUser)object;
									app.setRalberexUser(ralberexUser);
									// checkLogiStatus reads this userId on later launches to skip
									// the login screen.
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"userId", ralberexUser.getId());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"gender", ralberexUser.getGender());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"name", ralberexUser.getName());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"city", ralberexUser.getCity());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"country", ralberexUser.getCountry());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"chatUserName", ralberexUser.getChatUserName());

									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"chatPassword", ralberexUser.getChatUserPassword());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"notificationCount", ralberexUser.getNotificationCount());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"profilePath", ralberexUser.getImageThumbPath());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"isSpecialProfile", ralberexUser.getSpecialProfile());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"session", ralberexUser.getSessionKey());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"ralberexId", ralberexUser.getRalberexId());
									SharedPreferencesUtils.writeString(SplashScreenActivity.this,"ralberexLogo", ralberexUser.getRalberexLogo());
									// The numeric login type is saved as accountType (0 email, 1
									// Facebook, 2 Google+).
									SharedPreferencesUtils.writeInteger(SplashScreenActivity.this,"accountType", typeOfLogin);
									String ringToneId=SharedPreferencesUtils.readString(context, "ringtone_id", "-1");
									SharedPreferencesUtils.writeBoolean(SplashScreenActivity.this,"fromregistation", true);

									// sqlEscapeString quotes and escapes the stored ringtone id,
									// which defaults to "-1", before it goes into the SQL text.
									String query="select ringtoneFilePath from Ringtone "
											+ "where AssetId = "+DatabaseUtils.sqlEscapeString(ringToneId);
									LogUtils.infoMsg("query is "+query);
									createLiQuidEvent(ralberexUser, typeOfLogin);

									try {
										JSONObject jsonObject=new JSONObject();
										jsonObject.put("userName", ralberexUser.getName());
										// Maps the type code to the label sent with the Grab login
										// event; Facebook logins also reset the "fbfriends" flag.
										switch(typeOfLogin){
										case 0:
											jsonObject.put("loginType", "ralberex");
											break; 
										case 1:
											jsonObject.put("loginType", "facebook");
											SharedPreferencesUtils.writeBoolean(getApplicationContext(), "fbfriends", false);
											break; 
										case 2:
											jsonObject.put("loginType", "googleplus");
											break; 
										}
										Grab.customEvent("login", jsonObject);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									// The ringtone query runs asynchronously, and the Flurry
									// "Sound" event is logged from its callback.
									dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() { 
										@Override
										public void taskComplete(ArrayList<HashMap<String, String>> result,byte error) {
											if(result!=null)
											{
												HashMap<String, String> ringTonePropertyHashMap=new HashMap<String, String>();
												ringTonePropertyHashMap.put("Sound_Name", result.get(0).get("name"));
												FlurryAgent.logEvent("Sound",ringTonePropertyHashMap);
											}
											else{
												HashMap<String, String> ringTonePropertyHashMap=new HashMap<String, String>();
												ringTonePropertyHashMap.put("Sound_Name", "ralberex deafualt");
												FlurryAgent.logEvent("Sound",ringTonePropertyHashMap);
											}
										} 
									});   

									HashMap<String, String> colorPropertyHashMap=new HashMap<String, String>();
									String colorName=SharedPreferencesUtils.readString(context, "theme", "midnight blue");
									colorPropertyHashMap.put("Color_Name", colorName);
									FlurryAgent.logEvent("Color", colorPropertyHashMap);

									try {
										// The installed version name is saved after every
										// successful login.
										PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
										String packageVersionName = pInfo.versionName;
										SharedPreferencesUtils.writeString(getApplicationContext(),"appVersionUpdated",packageVersionName);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									
									// The stored ringtone id is replaced only when the server
									// returns one.
									if(ralberexUser.getRingtoneId()!=null)
										SharedPreferencesUtils.writeString(context, "ringtone_id", ralberexUser.getRingtoneId());
									// A "reset_password" status opens ChangePwdActivity. Otherwise
									// a Facebook or Google+ user whose terms flag is "no" goes to
									// the terms screen with the account type, and every other user
									// goes home with afterLogin set. A null status skips only the
									// reset check.
									if(ralberexUser.getStatus()!=null){
										if(ralberexUser.getStatus().equalsIgnoreCase("reset_password")){
											launchActivityWithAnim(ChangePwdActivity.class,null,0, true);
										} else if((typeOfLogin==1 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no"))
												||(typeOfLogin==2 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no"))){
											SharedPreferencesUtils.writeBoolean(SplashScreenActivity.this, "fromregistation", true);
											Bundle b = new Bundle();
											b.putString("type", ralberexUser.getAccountType());
											b.putString("terms_n_conditions", ralberexUser.getIsTermsAndConditions());
											launchActivityWithAnim(TermsAndConditionsActivity.class,b,
													3,false);
										} else{
											SharedPreferencesUtils.writeBoolean(SplashScreenActivity.this, "afterLogin", true);
											launchActivityWithAnim(RalberexHomeActivity.class,null,
													3, true);
										}
									} else{
										if((typeOfLogin==1 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no"))
												||(typeOfLogin==2 && ralberexUser.getIsTermsAndConditions().equalsIgnoreCase("no"))){
											SharedPreferencesUtils.writeBoolean(SplashScreenActivity.this, "fromregistation", true);
											Bundle b = new Bundle();
											b.putString("type", ralberexUser.getAccountType());
											b.putString("terms_n_conditions", ralberexUser.getIsTermsAndConditions());
											launchActivityWithAnim(TermsAndConditionsActivity.class,b,
													3,false);
										} else{
											SharedPreferencesUtils.writeBoolean(SplashScreenActivity.this, "afterLogin", true);
											launchActivityWithAnim(RalberexHomeActivity.class,null,
													3, true);
										}
									}
								}
							} else if(errorCode==101){
								// For social logins, code 101 opens the terms screen with the
								// login type and email unless a force update is pending; email
								// logins always get the error alert.
								String message=(String)object;
								String update = SharedPreferencesUtils.readString(SplashScreenActivity.this, "force_update", "no");
								if(typeOfLogin==1 || typeOfLogin==2){
									if(update.equalsIgnoreCase("yes")){
										showError(update,message);
									} else{
										Bundle b = new Bundle();
										b.putInt("typeOfLogin", typeOfLogin);
										b.putString("email", email);
										launchActivityWithAnim(TermsAndConditionsActivity.class,b,
												0,false);
									}
								} else{
									showError(update,message);
								}
							} else if(errorCode==102){
								// Same reactivation prompt as in getForgotPassDetail; after a
								// successful reactivation, onClickLogin is run again using the
								// email and password fields.
								JSONObject jobj=(JSONObject)object;
								try {
									final String message=jobj.getString("message");
									final String userID=jobj.getJSONObject("userDetails").getString("user_id");
									showInfoAlert(message, 1, RalberexConstants.YES,new IAlertCallBack() {
										@Override
										public void callback(boolean condition) {
											if(condition){
												app.getUserServices().reactivateAccount(userID,"status",new RalberexServices.IServiceCallBack() {

													@Override
													public void jobDone(byte errorCode, Object object) {
														if(errorCode==100){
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
							} else 
								showErrorDailog(errorCode, object);
						}
					});
				else
					gcmRegister.register();
			}
		});
	}


	public void showError(String update,String message){
		// The alert's callback opens the store listing only when update is "yes", trying the
		// market: URI first and then the web URL.
		showInfoAlert(message, 0, RalberexConstants.OK,new IAlertCallBack() {

			@Override
			public void callback(boolean condition) {
				if(update.equalsIgnoreCase("yes")){
					final String appPackageName = context.getPackageName();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				}
			}
		}, false);
	}

	/**
	 * Maps the type code to a label and identifies the user to Liquid by id; the "email" entry is
	 * taken from getUserName.
	 */
	private void createLiQuidEvent(RalberexUser ralberexUser,int loginType){

		String loginValue="";
		switch(loginType){
		case 0:
			loginValue="ralberex";
			break;
		case 1:
			loginValue="facebook";
			break;
		case 2:
			loginValue="google";
			break;
		}

		HashMap<String, Object> userMap=new HashMap<String, Object>();
		userMap.put("name",ralberexUser.getName());
		userMap.put("email",ralberexUser.getUserName());
		userMap.put("gender",ralberexUser.getGender());
		userMap.put("City", ralberexUser.getCity());
		userMap.put("Country", ralberexUser.getCountry());
		userMap.put("Account_Type",loginValue);
		userMap.put("birthday", ralberexUser.getDob());
		Liquid.getInstance().identifyUser(ralberexUser.getId(),userMap);
	}

	public void updateAccountStatus(String status){
		// Sends an empty value for the "status" key and ignores the result.
		app.getUserServices().updateByKey("","status",new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {

			}
		});
	} 


	/**
	 * Returns true only for a non-empty email that passes checkEmail. An invalid email is cleared
	 * and shown as a red hint; an empty field gets a red "enter email" hint.
	 */
	public boolean validateEmail(){
		boolean flag = false;
		String email = forgotPassword.getText().toString().trim();

		if(!email.isEmpty()){  
			if(InputValidation.checkEmail(email)){
				flag = true;
			}else{
				forgotPassword.setText("");
				forgotPassword.setHint(getString(R.string.invalid_email_entered));
				forgotPassword.setHintTextColor(Color.RED);
			}
		}else{
			forgotPassword.setHint(getString(R.string.enter_email));
			forgotPassword.setHintTextColor(Color.RED);
		}
		return flag;
	}

	/**
	 * Checks in order: non-empty username, valid email format, then non-empty password. Only the
	 * first failure is reported in an alert, and true is returned only when all three pass.
	 */
	public boolean validateUserNamePass(){
		boolean flag = false;
		String userName=mUserName.getText().toString().trim();
		String password=mPassword.getText().toString().trim();
		if(!userName.isEmpty()){
			if(InputValidation.checkEmail(userName)){
				if(!password.isEmpty()){
					flag = true;
				}else{
					showInfoAlert(getString(R.string.enter_pass), 0, RalberexConstants.OK,null);
				}
			}else{
				showInfoAlert(getString(R.string.invalid_email), 0, RalberexConstants.OK,null);
			}
		}else{
			showInfoAlert(getString(R.string.valid_enter_email), 0, RalberexConstants.OK,null);
		}
		return flag;
	}

	@Override
	public void setBackgroundToViews(View v){
		// Marks only the tapped view as selected among its siblings; for example, tapping the
		// Google+ icon selects it and deselects the Facebook and email icons. The parent must be a
		// ViewGroup.
		ViewGroup group = (ViewGroup)v.getParent();
		int count = group.getChildCount();
		for(int i=0;i<count;i++){
			View tempView = group.getChildAt(i);
			if(v==tempView){
				tempView.setSelected(true);
			}else{
				tempView.setSelected(false);
			}
		}
	}

	/**
	 * mkdirs also creates missing parent directories; its result is not checked.
	 */
	private void createVideoDirectories() {
		if(!RALBEREX_VIDEO_RECEIVED_DIRECTORY.exists())
			RALBEREX_VIDEO_RECEIVED_DIRECTORY.mkdirs();
		if(!RALBEREX_VIDEO_SENT_DIRECTORY.exists())
			RALBEREX_VIDEO_SENT_DIRECTORY.mkdirs();
		if(!RALBEREX_VIDEO_THUMB_SENT_DIRECTORY.exists())
			RALBEREX_VIDEO_THUMB_SENT_DIRECTORY.mkdirs();
		if(!RALBEREX_VIDEO_THUMB_RECEIVED_DIRECTORY.exists())
			RALBEREX_VIDEO_THUMB_RECEIVED_DIRECTORY.mkdirs();
	}
}
