/*
 * Full-screen alarm screen that wakes the device, shows above the lock screen, plays an animated
 * doodle in a WebView and counts down the alarm session. onCreate reads the alarm from the intent,
 * and then initViews, initListeners and playSound build the views and start a SessionTimer. The
 * timer runs for five minutes minus the delay since the alarm fired, while participateAlarm
 * reports the user joining through BaseActivity.attendAlarm. The session ends when the timer
 * finishes or when back is pressed: solo alarms call stopAlarm directly, and other alarms call it
 * from the attendAlarm callback. stopAlarm opens RalberexHomeActivity with the alarm, and Flurry
 * events record screen time and completion.
 */
package com.ralberex.app.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class DoodleAlarmActivity extends BaseActivity implements View.OnClickListener {

	private TextView mDuration = null;
	private TextView mScreenTitle = null;
	private WebView mWebView = null;
	/**
	 * Taken from the alarm in getBundle and drawn into the group panel by setGroupPeopleData.
	 */
	private ArrayList<RalberexUser> groupUsers;
	private SessionTimer sessionTimer = null;
	private LinearLayout mMoreLayout, mGroupLayout, mGroupPoepleLayout;
	private View mMore;
	private RalberexAlarm ralberexAlarm;
	/**
	 * Held from onCreate until onDestroy releases it.
	 */
	private PowerManager.WakeLock wl;

	protected String min;
	protected String sec;

	/**
	 * Countdown tick of one second; attendedTime counts these ticks, so it approximates the
	 * seconds spent on this screen.
	 */
	private long INTERVAL_DURATION = 1000L;
	/**
	 * Five minutes by default; getBundle shortens it by the delay between the alarm's time and the
	 * screen opening, so arriving 20000 ms late leaves 280000 ms.
	 */
	private long SESSION_TIMEDOUT_DURATION = 300000L;

	private int attendedTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		this.setContentView(R.layout.alert_alarm);
		// getBundle must run before initViews, which reads ralberexAlarm and builds the
		// SessionTimer from the adjusted duration; playSound comes after initViews because it uses
		// the WebView and starts that timer.
		getBundle();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK together with ACQUIRE_CAUSES_WAKEUP turns the screen on at once rather
		// than only keeping the CPU running.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wl.acquire();
		// These three window flags keep the screen lit, show the activity above the lock screen
		// and ask to dismiss the keyguard.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		initViews();
		initListeners();
		playSound();
		// The empty from value and the false flag report joining at start without stopping the
		// alarm when the callback arrives.
		participateAlarm("", false);
	}

	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Later steps read ralberexAlarm directly, so the intent is expected to carry it under
			// "alarm".
			ralberexAlarm = (RalberexAlarm) bundle.getSerializable("alarm");
			groupUsers = ralberexAlarm.getGroupUsersList();
			long alarmTime = bundle.getLong("time");
			long alarmTriggeredDelayTime = System.currentTimeMillis() - alarmTime;
			SESSION_TIMEDOUT_DURATION = SESSION_TIMEDOUT_DURATION - alarmTriggeredDelayTime;
		}
	}

	public void initViews() {
		sessionTimer = new SessionTimer(SESSION_TIMEDOUT_DURATION, INTERVAL_DURATION);
		mScreenTitle = (TextView) findViewById(R.id.screen_title);
		mDuration = (TextView) findViewById(R.id.alarm_duration);
		mWebView = (WebView) findViewById(R.id.doodle_webView);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebViewClient(new WebClient());
		mScreenTitle.setText(ralberexAlarm.getName());
		mDuration.setVisibility(View.VISIBLE);

		mMoreLayout = (LinearLayout) findViewById(R.id.morelayout);
		mMore = findViewById(R.id.more);
		mGroupLayout = (LinearLayout) findViewById(R.id.grouplayout);
		mGroupPoepleLayout = (LinearLayout) findViewById(R.id.group_people_layout);

		// Only social alarms, compared ignoring case, show the more panel and fill it with group
		// members.
		if (ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
			mMoreLayout.setVisibility(View.VISIBLE);
			setGroupPeopleData(mGroupPoepleLayout);
		} else {
			mMoreLayout.setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		mMore.setOnClickListener(mSocailClickListener);

	}

	private void setGroupPeopleData(LinearLayout mGroupPeople) {
		if (mGroupPeople.getChildCount() > 0) {
			mGroupPeople.removeAllViews();
		}

		// The slot count comes from the alarm's noOfPeople text, which must parse as an integer;
		// one inflated layout is added for each slot.
		int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());
		LinearLayout.LayoutParams parentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, noofpeople);
		mGroupPeople.setLayoutParams(parentParam);
		LogUtils.infoMsg("Number of people" + noofpeople);
		for (int i = 0; i < noofpeople; i++) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 / noofpeople);
			LinearLayout imageLayout = (LinearLayout) View.inflate(getApplicationContext(), R.layout.include_view_circular_imageview_final, null);
			ImageView img = (ImageView) imageLayout.findViewById(R.id.participent_one);
			img.setOnClickListener(this);
			imageLayout.setLayoutParams(param);
			mGroupPeople.addView(imageLayout);
		}

		// Users fill slots by list index, so the user list must not be longer than the slot count;
		// any extra slots keep the empty layout.
		for (int j = 0; j < groupUsers.size(); j++) {
			RalberexUser groupUser = groupUsers.get(j);
			LinearLayout imageLayout = (LinearLayout) mGroupPeople.getChildAt(j);
			CircularImageView img = (CircularImageView) imageLayout.findViewById(R.id.participent_one);
			TextView rank = (TextView) imageLayout.findViewById(R.id.rank);
			TextView createdTime = (TextView) imageLayout.findViewById(R.id.tick_tock);
			// Only a gender equal to "male", ignoring case, gets the male placeholder background;
			// null or any other value gets the female one, and the thumbnail loaded through the
			// app's image loader is shown over it.
			if (groupUser.getGender() != null && groupUser.getGender().equalsIgnoreCase("male")) {
				img.setBackgroundResource(R.drawable.male);
			} else {
				img.setBackgroundResource(R.drawable.female);
			}

			img.setTag(groupUser);
			String url = groupUsers.get(j).getImageThumbPath();
			img.setImageUrl(url, app.getImageLoader());
			// users who already joined are shown faded
			if(groupUser.isJoined()){
				img.setAlpha(0.15f);
			}

		}
	}

	/**
	 * from carries the attended seconds as text, and alarmTimeElapsed decides whether the
	 * attendAlarm callback stops the alarm; the other arguments are fixed.
	 */
	private void participateAlarm(String from, boolean alarmTimeElapsed) {
		attendAlarm(
				ralberexAlarm,
				from,
				"",
				true,
				"",
				new BaseActivity.IAttendAlarmListener() {
					@Override
					public void attendedUsers(RalberexAlarm ralberexAlarm) {
						if (alarmTimeElapsed) {
							stopAlarm();
						}
					}
				}
		);
	}

	public void playSound() {
		// The doodle file is loaded only when both the doodle path and the ringtone path are
		// non-blank; otherwise the bundled asset animation is shown.
		if (ralberexAlarm != null && ralberexAlarm.getDoodlePath() != null && ralberexAlarm.getDoodlePath().trim().length() > 0
				&& ralberexAlarm.getRingTonePath() != null && ralberexAlarm.getRingTonePath().trim().length() > 0) {
			mWebView.loadUrl("file:///" + ralberexAlarm.getDoodlePath());
		} else {
			mWebView.loadUrl("file:///android_asset/doodle1.gif");
		}
		// The countdown starts here, so it is measured from the moment the doodle starts loading.
		sessionTimer.start();
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so it never just closes the screen; it reports the attended
		// seconds and leaves stopping to the attendAlarm callback.
		participateAlarm(String.valueOf(attendedTime), true);
	}

	public void stopAlarm() {
		// The timer is cancelled first, so no further onTick or onFinish runs after the home
		// screen opens with the alarm and the "alarmpublicity" type.
		sessionTimer.cancel();
		Bundle bundle = new Bundle();
		bundle.putSerializable("alarm", ralberexAlarm);
		bundle.putString("type", "alarmpublicity");
		Intent launchIntent = new Intent(this, RalberexHomeActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		launchIntent.putExtras(bundle);
		startActivity(launchIntent);
		overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page event opened in onResume, so each visible period gets its own event.
        closeEvent(mEventId);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		mDuration = null;
		mScreenTitle = null;
		mWebView = null;
		// The timer and wake lock are also stopped here because the screen can be destroyed
		// without stopAlarm having run.
		sessionTimer.cancel();
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
        closeFlurryEvent("Doodle_Play_Screen");
       unregister();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // An earlier event, if there is one, is closed before the new event's id is stored for
        // onPause to close.
        closeEvent(mEventId);
        createFlurryScreenEvent("Doodle_Play_Screen");
        mEventId = createPageEvent("Doodle_Play_Screen");


    }

    public class SessionTimer extends CountDownTimer {
		public SessionTimer(long time, long tick) {
			super(time, tick);
		}

		@Override
		public void onTick(long timeUntilFinished) {
			attendedTime++;
			// Example: 125000 ms left gives 2 minutes and 5 seconds, shown as 02:05, because both
			// fields are padded to two digits.
			int seconds = (int) (timeUntilFinished / 1000) % 60;
			int minutes = (int) ((timeUntilFinished / (1000 * 60)) % 60);
			if (seconds < 10) {
				sec = "0" + seconds;
			} else {
				sec = "" + seconds;
			}
			if (minutes < 10) {
				min = "0" + minutes;
			} else {
				min = "" + minutes;
			}
			mDuration.setText(min + ":" + sec);
		}

		@Override
		public void onFinish() {
			mDuration.setText("0:00");
			createFlurryEvent("Participated_UpTo_End_Of_Ralberex");
			// Solo alarms, or a missing alarm, stop at once; every other category first reports
			// the attended seconds and stops from the attendAlarm callback.
			if (ralberexAlarm != null && !ralberexAlarm.getCategory().equalsIgnoreCase("solo")) {
				participateAlarm(String.valueOf(attendedTime), true);
			} else {
				stopAlarm();
			}


		}
	}

	public class WebClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView wv, SslErrorHandler handler, SslError error) {
			// Whether to continue after a certificate error is left to showSSLAlert, which
			// receives the handler.
			showSSLAlert(handler, error);
		}
	}

	private View.OnClickListener mSocailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {


			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = getTheme();

			// Each click toggles the group panel: hiding it gives the more panel the
			// titleColorOpacity theme colour, and showing it gives both panels titleColor.
			if (mGroupLayout.isShown()) {
				theme.resolveAttribute(R.attr.titleColorOpacity, typedValue, true);
				int color = typedValue.data;
				mMoreLayout.setBackgroundColor(color);
				mGroupLayout.setVisibility(View.GONE);
			} else {
				theme.resolveAttribute(R.attr.titleColor, typedValue, true);
				int color = typedValue.data;
				mMoreLayout.setBackgroundColor(color);
				mGroupLayout.setBackgroundColor(color);
				mGroupLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Id of the current page event; it is empty until the first onResume.
	 */
	protected String mEventId = "";

	@Override
	public void onClick(View view) {
	}

	private void createFlurryEvent(String value) {
		String userId = SharedPreferencesUtils.readString(this, "userId", "");
		String gender = SharedPreferencesUtils.readString(this, "gender", "male");
		String country = SharedPreferencesUtils.readString(this, "country", "");
		HashMap<String, String> parameters = new HashMap<String, String>();
		// A surprise alarm is reported as "surprise" whatever its category; otherwise the category
		// is reported as the type.
		if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			parameters.put("Ralberex_Type", "surprise");
		} else {
			parameters.put("Ralberex_Type", ralberexAlarm.getCategory());
		}
		parameters.put("Content_Type", ralberexAlarm.getContentType());
		parameters.put("User_ID", userId);
		// The alarm time is formatted with the device's 24-hour setting; gender defaults to "male"
		// and country to an empty string when they are not stored.
		parameters.put("Ralberex_Time", RalberexAlarmUtils.getAlarmTime(ralberexAlarm.getAlarmDate(), DateFormat.is24HourFormat(this)));
		parameters.put("User_Gender", gender);
		parameters.put("User_Country", country);
		FlurryAgent.logEvent(value, parameters);
	}

}
