package com.ralberex.app.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.Theme;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.app.chat.GroupChatActivity;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.DatabaseAdapter.OperationComplete;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices.IServiceCallBack;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import io.lqd.sdk.Liquid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Acts as its own click listener for the four action views wired in initListeners.
 */
public class AlarmScreenActivity extends BaseActivity implements
		OnClickListener {
	private CircularImageView mSpecialImage;
	private ImageView mSpecialAlarmImage;
	private TextView mSpecialAlarmMoreImage;

	/**
	 * Set by setAlarmData to the last group user whose isCreator is "yes". It is not cleared
	 * between calls.
	 */
	private RalberexUser creator;
	private RelativeLayout mSave;
	private TextView mSaveText;

	/**
	 * Host view whose children are replaced each time initViews runs, so a new intent swaps the
	 * layout instead of stacking a second one.
	 */
	private RelativeLayout alarmContainer = null;

	/**
	 * The alarm being played. Asynchronous refresh callbacks replace it, so later code reads
	 * whichever copy arrived last.
	 */
	private RalberexAlarm ralberexAlarm = null;
	/**
	 * Stays at -1 until getBundleData matches a known category. initViews inflates whatever value
	 * it holds.
	 */
	private int layoutId = -1;

	private View mMore = null;
	private LinearLayout mTotalMoreOptions = null, mCancel = null,
			mSnooze = null;

	private TextView alarmName = null;
	private TextView alarmTime = null;

	private MediaPlayer mp = null;
	private View mLineView = null;
	private LinearLayout mOptionsView = null;

	private ProgressBar mProgressBar = null;

	/**
	 * A new lock is created in onCreate and in onNewIntent; onPause releases the one held here.
	 */
	WakeLock wakeLock = null;
	/**
	 * Set in onPause and cleared in onResume. It lets onResume restart the ringtone, and it keeps
	 * releaseObjects from cancelling the countdown, so the timer keeps running while the screen is
	 * hidden.
	 */
	private boolean isActivityPaused = false;

	/**
	 * Auto-snooze countdown. initViews creates it only when it is null, so a new intent does not
	 * restart it.
	 */
	private PlayTimer timer = null;

	private boolean snoozeClicked = false;
	/**
	 * Copied from the incoming alarm. snoozeAlarm re-arms only below 2: with counts 0, 1, 2
	 * carried by successive intents, the first two snoozes are rescheduled and the third is not.
	 */
	private int snoozeCount = 0;
	private boolean isBackPressed = false;
	/**
	 * Set to true once the server copy of the alarm has replaced the local one.
	 */
	private boolean isDataRefreshed = false;

	/**
	 * Id of the page analytics event that is open. It is closed in onPause and before a new one is
	 * opened in onResume.
	 */
	String mEventId = "";
	private String userId;
	/**
	 * Wall-clock milliseconds when this screen got its alarm. getBundleData compares it with the
	 * scheduled time, and the content screens receive it.
	 */
	long time;

	/**
	 * Fires when the hold-to-save progress bar fills, turning a completed long hold into the join
	 * action.
	 */
	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {

		@Override
		public void onProgressComplete() {

			todoOnProgress("join");
		}
	};
	/**
	 * True when the alarm plays outside its on-time window. Every next screen receives it, and
	 * alarmNavigation sends such alarms straight to the final screen.
	 */
	protected boolean isSnooze = false;
	private TelephonyManager telManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated views resolve its attributes,
		// which setBackground later reads too.
		setAppTheme();
		setContentView(R.layout.activity_notify_alarm);
		userId = SharedPreferencesUtils.readString(this, "userId", "");

		// Must be set before getBundleData, which reads it to decide whether this play counts as
		// snoozed.
		time = System.currentTimeMillis();

		// getBundleData has to run first because the server refresh needs the alarm id and
		// initViews needs layoutId.
		getBundleData(getIntent());
		getRefreshedAlarmDetails();

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the alarm fires while the device is
		// asleep.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wakeLock.acquire();
		// The three window flags keep the screen lit, show it above the lock screen and dismiss
		// the keyguard, so the alarm is visible without unlocking.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			// Call-state changes pause the ringtone during a call and restart it when the line
			// goes idle.
			telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// Inflates the chosen layout, binds the alarm data, starts the countdown and starts the
		// ringtone.
		initViews();
		scheduleNextDayCuckuus();
		cancelNotifications();
	}

	/**
	 * Fetches the server copy of the alarm. On result code 100 it replaces the local object and
	 * writes the next occurrence again. The views are not rebound here, so the name and time on
	 * screen still come from the earlier data.
	 */
	private void getRefreshedAlarmDetails() {
		app.getAlarmServices().getAlarmDetailstoJoinUpdateAlarm(userId,
				ralberexAlarm.getAlarmId(), false, new IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {
						if (errorCode == 100) {

							isDataRefreshed = true;
							ralberexAlarm = ((RalberexAlarm) object);
							setRepeatance();
						}

					}
				});

	}

	/**
	 * Handles another alarm firing while this screen is already open: re-reads the intent, runs
	 * both the server and the local refresh, reacquires the wake lock and rebuilds the views. The
	 * countdown keeps its original deadline.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		time = System.currentTimeMillis();

		getBundleData(intent);
		getRefreshedAlarmDetails();
		// Reloads the same alarm and its users from the local database. Both refreshes run
		// asynchronously and each replaces ralberexAlarm when it finishes.
		refreshAlarmDetails();

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wakeLock.acquire();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		initViews();
	}

	/**
	 * Stops the countdown, the player and the call listener. All steps share one try block, so an
	 * exception skips the remaining steps but super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			closeFlurryEvent("Ralberex_Play_Screen");
			isActivityPaused = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			releaseObjects();
			telManager.listen(phoneListener,
					PhoneStateListener.LISTEN_NONE);
			unregister();
		} catch (Exception e) {

		}
		super.onDestroy();

	}

	/**
	 * Sends a chat add-buddy request to every group member whose id differs from the current
	 * user's, comparing ids without regard to case.
	 */
	public void sendRequests() {
		if (ralberexAlarm != null) {
			ArrayList<RalberexUser> users = ralberexAlarm.getGroupUsersList();

			if (users != null) {
				// loop through the users, sending add buddy requests for each

				for (int i = 0; i < users.size(); i++) {
					String buddyId = users.get(i).getId();
					String buddyName = users.get(i).getName();

					if (!userId.equalsIgnoreCase(buddyId)) {
						LogUtils.infoMsg("Sending Request " + buddyId
								+ "  --- " + buddyName);
						app.getChatServices().addBuddy(buddyId, buddyName);
					}
				}
			}
		}
	}

	/**
	 * Opens the group chat with the alarm nested in a bundle under the "Bundle" extra. The content
	 * and doodle screens receive top-level extras instead. The player is released first so the
	 * ringtone stops before the chat opens.
	 */
	public void joinGroupAlarmActivity() {
		releaseObjects();
		Bundle bundle = new Bundle();
		bundle.putSerializable("alarm", ralberexAlarm);
		bundle.putString("userName", "");
		bundle.putString("chatMessage", "");
		bundle.putBoolean("snooze", isSnooze);

		Intent i = new Intent(this, GroupChatActivity.class);
		i.putExtra("Bundle", bundle);
		startActivity(i);

		finish();
		animationStyle(0);

	}

	/**
	 * Opens the picture or video screen and passes data_refresh as true along with the play time
	 * and snooze flag.
	 */
	public void contentAlarmActivity() {

		Bundle bundle = new Bundle();
		bundle.putSerializable("alarm", ralberexAlarm);
		bundle.putLong("time", time);
		bundle.putBoolean("snooze", isSnooze);
		bundle.putBoolean("data_refresh", true);

		Intent i = new Intent(this, ShowAlarmPictureActivty.class);

		i.putExtras(bundle);
		startActivity(i);

		finish();
		animationStyle(0);

	}

	/**
	 * Opens the doodle screen used for surprise "just ring" alarms.
	 */
	public void doodleAlarmActivity() {

		Bundle bundle = new Bundle();
		bundle.putSerializable("alarm", ralberexAlarm);
		bundle.putLong("time", time);
		bundle.putBoolean("snooze", isSnooze);

		Intent i = new Intent(this, DoodleAlarmActivity.class);

		i.putExtras(bundle);
		startActivity(i);

		finish();
		animationStyle(0);
	}

	/**
	 * Reads the alarm from the "Bundle" extra, records its id in preferences, sets the snooze
	 * flag, chooses the layout and stores the next occurrence of repeating alarms. Nothing changes
	 * when the intent has no extras.
	 */
	private void getBundleData(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {

			ralberexAlarm = (RalberexAlarm) extras.getSerializable("Bundle");
			SharedPreferencesUtils.writeString(this, "playes_alarm_id",
					ralberexAlarm.getAlarmId());
			snoozeCount = ralberexAlarm.getSnoozeCount();

			String nextAlarmDate = ralberexAlarm.getNextAlarmDate();
			Long weeklyScheduledTimeStamp = (RalberexAlarmUtils
					.getTime(nextAlarmDate).getTime());
			// For an alarm scheduled at 07:00:00: at 07:06 the difference is 360000 ms, more than
			// 300000, so isSnooze is set; at 07:03 it stays false; at 06:59 the difference is
			// negative, so isSnooze is set.
			long difference = time - weeklyScheduledTimeStamp;

			// more than five minutes late (or early) counts as a snoozed play
			if (time - weeklyScheduledTimeStamp > (5 * 60 * 1000)
					|| difference < 0) {
				// Only ever set to true here; getBundleData never clears it.
				isSnooze = true;
			}

			if (ralberexAlarm != null) {

				// A random alarm uses the surprise layout whatever its category. Otherwise solo
				// uses the solo layout, group uses the social layout and social uses the special
				// layout. Any other category leaves layoutId unchanged.
				switch (ralberexAlarm.getCategory()) {
				case "solo":
					if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))
						layoutId = R.layout.surprise_alarm_play_screen;

					else
						layoutId = R.layout.solo_alarm_play_screen;

					break;
				case "group":
					if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))
						layoutId = R.layout.surprise_alarm_play_screen;

					else
						layoutId = R.layout.social_alarm_play_screen;
					break;
				case "social":
					if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))
						layoutId = R.layout.surprise_alarm_play_screen;

					else
						layoutId = R.layout.special_alarm_play_screen;
					break;
				}

				// One-shot alarms keep their stored next date.
				if (!ralberexAlarm.getFrequency().equalsIgnoreCase("just once")) {
					setRepeatance();
				}

			}
		}
	}

	/**
	 * Computes the next occurrence from the alarm's current next date and writes it to the local
	 * Alarm table as a formatted actualdate and a numeric nextAlarmDate. "every day", "monthly"
	 * and "yearly" add one calendar unit; "just once" and unknown frequencies leave the date as it
	 * is.
	 */
	private void setRepeatance() {
		Date date = RalberexAlarmUtils.getTime(ralberexAlarm.getNextAlarmDate());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		switch (ralberexAlarm.getFrequency()) {
		case "just once":

			break;
		case "every day":

			calendar.add(Calendar.DAY_OF_MONTH, 1);
			break;
		case "weekly":
			// Days are Calendar.DAY_OF_WEEK numbers (Sunday = 1), and the offset is counted from
			// today's weekday, not from the alarm date's weekday.
			String[] days = ralberexAlarm.getSelectedDays().split(",");
			int diff = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			int nextday = -1;
			if (days.length > 0) {
				for (int i = 0; i < days.length; i++) {
					if (diff < Integer.parseInt(days[i])) {
						nextday = Integer.parseInt(days[i]);
						break;
					}
				}
			}
			// With selectedDays "2,4,6" on a Wednesday (4), the first later day is 6, so 2 days
			// are added. On a Saturday (7) no day is later, so 7 - 7 + 2 = 2 days are added,
			// wrapping to the first listed day.
			if (nextday != -1)
				nextday -= diff;
			else
				nextday = (7 - diff + Integer.parseInt(days[0]));

			calendar.add(Calendar.DAY_OF_MONTH, nextday);
			LogUtils.infoMsg("scheduled date is : "
					+ RalberexAlarmUtils.getCompleteDate(
							(calendar.getTimeInMillis() / 1000) + "", DateFormat.is24HourFormat(this)));
			break;

		case "monthly":
			calendar.add(Calendar.MONTH, 1);

			break;

		case "yearly":
			calendar.add(Calendar.YEAR, 1);

			break;

		default:
			break;
		}

		// The date goes through a text form that carries hours and minutes only before
		// convertDateToTimeStamp turns it into the stored number.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-dd-MMM hh:mm a");

		String actualDate = df.format(calendar.getTime());
		LogUtils.infoMsg("formated date string:" + actualDate);

		// sqlEscapeString quotes the id as an SQL string literal so the id text cannot change the
		// query.
		String whereClause = "alarmId ="
				+ DatabaseUtils.sqlEscapeString(ralberexAlarm.getAlarmId());

		ContentValues values = new ContentValues();

		// convert formated date to timestamp

		long newDate = RalberexAlarmUtils.convertDateToTimeStamp(actualDate);
		SimpleDateFormat millisToDate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		millisToDate.setTimeZone(TimeZone.getDefault());
		// Formatted in the device's default time zone as 24-hour text for the actualdate column.
		String actual_date = millisToDate.format(calendar.getTime());

		values.put("actualdate", actual_date);

		values.put("nextAlarmDate", newDate);

		// The alarm is not updated when its creator has deleted it
		boolean isCreatorDeleted = false;
		for (RalberexUser user : ralberexAlarm.getGroupUsersList()) {
			if (user.isCreator().equalsIgnoreCase("yes")
					&& user.getStatus().equalsIgnoreCase("deleted")) {
				isCreatorDeleted = true;
			}
		}
		if (!isCreatorDeleted)
			dbAdapter.insertUpdateOnCondition("Alarm",
					whereClause, values, null);
		LogUtils.infoMsg("Converted date latest " + newDate);
	}

	/**
	 * An idle line starts the ringtone again. An outgoing or ringing call releases the player, and
	 * it also cancels the countdown unless the activity is paused. Exceptions in either case are
	 * swallowed so a media failure cannot crash the screen.
	 */
	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				try {
					LogUtils.infoMsg("play music from idle");
					playMusic();
				} catch (Exception e) {
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					releaseObjects();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restarts the ringtone only after a pause, because initViews already started it on first
	 * show. The previous page event is closed before a new one is opened, so only one stays open.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (isActivityPaused) {
			LogUtils.infoMsg("play music from pause");
			playMusic();
		}
		cancelNotifications();
		isActivityPaused = false;

		closeEvent(mEventId);
		createFlurryScreenEvent("Ralberex_Play_Screen");
		mEventId = createPageEvent("Ralberex_Play_Screen");

	};

	/**
	 * The join path. It cancels the pending system alarm by its request code, logs the join and
	 * stops playback. A snoozed play goes straight to the final screen. Otherwise solo picture or
	 * video opens the content screen, a random "just ring" alarm of any of the three categories
	 * opens the doodle screen, group or social chat opens the group chat, other social or group
	 * content opens the content screen, and the rest report attendance.
	 */
	public void alarmNavigation() {

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		RalberexAlarmUtils.cancelAlarm(context, alarmManager,
				AlarmReceiver.class, ralberexAlarm.getRequestCode());
		createFlurryEvent(RalberexConstants.IBKEConstants.ALARM_JOINED);

		releaseObjects();

		showActivity("holdToGoRalberex");
		getAds("holdToGoRalberex");
		BKUtilLogger.showErrorLog("bk_test", "HOld to go ralberex");
		if (!isSnooze) {
			if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")) {

				if (ralberexAlarm.getContentType().equalsIgnoreCase("video")
						|| ralberexAlarm.getContentType().equalsIgnoreCase(
								"picture")) {

					contentAlarmActivity();

				} else if (ralberexAlarm.getContentType().equalsIgnoreCase(
						"just ring")
						&& ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
					doodleAlarmActivity();
				} else {

					participateAlarm("", "");

				}

			} else if (ralberexAlarm.getCategory().equalsIgnoreCase("social")
					|| ralberexAlarm.getCategory().equalsIgnoreCase("group")) {

				if (ralberexAlarm.getContentType().equalsIgnoreCase("just ring")
						|| ralberexAlarm.getContentType().equalsIgnoreCase(
								"chat")) {

					if (ralberexAlarm.getContentType().equalsIgnoreCase(
							"just ring")
							&& ralberexAlarm.getIsRandom().equalsIgnoreCase(
									"yes")) {
						doodleAlarmActivity();
					} else if (ralberexAlarm.getContentType().equalsIgnoreCase(
							"just ring")) {
						participateAlarm("", "");

					} else if (ralberexAlarm.getContentType().equalsIgnoreCase(
							"chat")) {

						joinGroupAlarmActivity();

					} else {
						participateAlarm("", "");

					}

				}

				else {
					contentAlarmActivity();

				}

			} else {

				participateAlarm("", "");

			}
		} else {
			cancelNotifications();
			Bundle bundle = new Bundle();
			bundle.putSerializable("alarm", ralberexAlarm);
			bundle.putBoolean("snooze", isSnooze);
			navigateToFinalScreen(bundle);
		}
		// Runs after the next screen has been started, because finish() inside the navigation
		// helpers does not stop this method.
		createBKEvent();
	}

	/**
	 * Logs "Alarm_Play" with the alarm's type ("surprise" for random alarms, otherwise its
	 * category), content, id, time, privacy and name.
	 */
	private void createBKEvent() {

		String gender = SharedPreferencesUtils.readString(this, "gender", "male");

		String country = SharedPreferencesUtils.readString(this, "country", "");

		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))
			paramsMap.put("RalberexType", "surprise");
		else

			paramsMap.put("RalberexType", ralberexAlarm.getCategory());

		paramsMap.put("ContentType", ralberexAlarm.getContentType());
		paramsMap.put("RalberexID", ralberexAlarm.getAlarmId());

		paramsMap.put("RalberexTime", RalberexAlarmUtils
				.getCompleteDate(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(this)));
		paramsMap.put("Privacy", ralberexAlarm.getPrivacy());
		paramsMap.put("RalberexName", ralberexAlarm.getName());

		int snoozeInterval = SharedPreferencesUtils.readInteger(this,
				"snooz_interval", 5);
		
		createCustomEvents(paramsMap, "Alarm_Play");

	}

	/**
	 * Reports a fixed join event through Liquid with the alarm's fields, the user id and the
	 * stored gender and country, which default to "male" and an empty string.
	 */
	private void createFlurryEvent(String name) {

		String gender = SharedPreferencesUtils.readString(this, "gender", "male");

		String country = SharedPreferencesUtils.readString(this, "country", "");

		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))
			paramsMap.put("Ralberex_Type", "surprise");
		else
			paramsMap.put("Ralberex_Type", ralberexAlarm.getCategory());
		paramsMap.put("Content_Type", ralberexAlarm.getContentType());
		paramsMap.put("User_ID", userId);
		paramsMap.put("RalberexID", ralberexAlarm.getAlarmId());
		paramsMap.put("Privacy", ralberexAlarm.getPrivacy());
		paramsMap.put("RalberexName", ralberexAlarm.getName());
		paramsMap.put("Ralberex_Time", RalberexAlarmUtils.getAlarmTime(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(this)));
		paramsMap.put("User_Gender", gender);
		paramsMap.put("User_Country", country);

		Liquid.getInstance()
				.track("Ralberex_Joined",
						paramsMap);
	}

	/**
	 * Handles every action after the screen is shown. Online, it asks for the server time. A
	 * non-null result with code 100 runs the action; code 101 shows the server message and then
	 * reports the status "delete". A null result with code 1 deletes the local record and opens
	 * the final screen with network set to false; any other null result shows an error dialog.
	 * Offline, an action is run locally without the server.
	 */
	protected void todoOnProgress(final String action) {
		// Set before the request so a back press during the round trip cannot start a second
		// cancel.
		isBackPressed = true;
		if (NetworkUtils.isNetworkAvailable(AlarmScreenActivity.this)) {

			showProgressDialog();

			app.getAlarmServices().getserverTime(
					RalberexAlarmUtils.getTsWithMilli() + "",
					new IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object object) {

							dismissProgressDialog();
							if (object != null) {
								if (errorCode == 100) {

									final HashMap<String, Object> paramsMap = new HashMap<String, Object>();

									paramsMap.put("RalberexID",
											ralberexAlarm.getAlarmId());

									paramsMap.put("RalberexName",
											ralberexAlarm.getName());
									paramsMap.put("ContentType",
											ralberexAlarm.getContentType());

									paramsMap.put("RalberexType",
											ralberexAlarm.getCategory());
									paramsMap.put(
											"RalberexTime",
											RalberexAlarmUtils.getCompleteDate(
													ralberexAlarm
															.getNextAlarmDate(),
															DateFormat.is24HourFormat(AlarmScreenActivity.this)));
									paramsMap.put("Privacy",
											ralberexAlarm.getPrivacy());

									switch (action) {

									case "cancel":

										// Removes the local record only for one-shot solo or
										// social alarms, as deleterAlarm decides.
										deleterAlarm(ralberexAlarm);

										cancelNotifications();
										LogUtils.errorMsg("Cancel alarm");
										createCustomEvents(paramsMap,
												"Turnoff_Alarm");

										Bundle bundle = new Bundle();
										bundle.putSerializable("alarm",
												ralberexAlarm);
										bundle.putBoolean("cancel", true);
										bundle.putBoolean("snooze", isSnooze);
										navigateToFinalScreen(bundle);

										break;
									case "join":

										// Join deletes the same records as cancel and then routes
										// the user through alarmNavigation.
										deleterAlarm(ralberexAlarm);

										alarmNavigation();

										break;
									case "snooze":
										cancelNotifications();
										LogUtils.errorMsg("Snooze alarm");
										createCustomEvents(paramsMap,
												"Snooze_Alarm");
										LogUtils.infoMsg("Alarm snoozed after success api");
										snoozeAlarm();

										break;

									}

								} else if (errorCode == 101) {

									// On code 101 the result object is the message text shown to
									// the user.
									final String errMsg = (String) object;

									releaseObjects();

									showInfoAlert(errMsg, 0, RalberexConstants.OK,
											new IAlertCallBack() {

												@Override
												public void callback(
														boolean con) {

													changeStatusOfAlarm(
															ralberexAlarm,
															"delete");

												}
											});

								}

							} else {
								if (errorCode == 1) {

									isBackPressed = false;
									// Deletes the local record whatever the alarm's category or
									// frequency.
									deleteAlarmRecordInDB();
									if (ralberexAlarm != null) {

										Bundle bundle = new Bundle();
										bundle.putBoolean("network", false);
										bundle.putSerializable("alarm",
												ralberexAlarm);
										bundle.putBoolean("snooze", isSnooze);

										navigateToFinalScreen(bundle);
									}
								} else {
									isBackPressed = false;
									showErrorDailog(errorCode, object);
								}

							}

						}
					});
		} else {

			// A user snooze is honoured offline whatever action was passed.
			if (snoozeClicked) {
				LogUtils.infoMsg("Alarm snoozed without success api when snooze clicked");
				snoozeAlarm();

			} else {

				switch (action) {

				case "cancel":
				// Offline, join is treated like cancel: it opens the final screen with cancel set
				// to true instead of the join flow.
				case "join":

					deleterAlarm(ralberexAlarm);

					cancelNotifications();
					Bundle bundle = new Bundle();
					bundle.putSerializable("alarm", ralberexAlarm);
					bundle.putBoolean("snooze", isSnooze);
					bundle.putBoolean("cancel", true);

					navigateToFinalScreen(bundle);

					break;

				case "snooze":
					cancelNotifications();
					LogUtils.infoMsg("Alarm snoozed after failure api");
					snoozeAlarm();

					break;

				}
			}

		}

	}

	/**
	 * Deletes the local record only for one-shot social or solo alarms. Group alarms and repeating
	 * alarms are kept.
	 */
	private void deleterAlarm(RalberexAlarm ralberexAlarm2) {

		switch (ralberexAlarm2.getCategory()) {
		case "social":
		case "solo":

			if (ralberexAlarm2.getFrequency().equalsIgnoreCase("just once")) {
				deleteAlarmRecordInDB();
			}
			break;
		}
	}

	/**
	 * Tags the bundle as "alarmpublicity" and brings an existing AlarmFlowActivity to the front
	 * instead of starting a second one. This screen then closes with a push-left transition.
	 */
	public void navigateToFinalScreen(Bundle bundle) {
		bundle.putString("type", "alarmpublicity");
		Intent i = new Intent(this, AlarmFlowActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtras(bundle);
		startActivity(i);

		finish();
		overridePendingTransition(R.anim.anim_push_left_in,
				R.anim.anim_push_left_out);
	}

	/**
	 * Sends the status change to the server. Only result code 102 deletes the local record and
	 * closes the screen, and it does so without opening the final screen.
	 */
	private void changeStatusOfAlarm(final RalberexAlarm ralberexAlarm2,
			final String status) {

		if (ralberexAlarm2 != null) {

			showProgressDialog();

			app.getAlarmServices().autoAlarmToggleJoin(userId, ralberexAlarm2,
					status, "", "no", new IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object object) {
							dismissProgressDialog();
							if (errorCode == 102) {
								try {
									isBackPressed = false;
									deleteAlarmRecordInDB();

									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}, true);

		}

	}

	/**
	 * Deletes the alarm row through the alarm service and then broadcasts the delete action so
	 * other components can refresh. The broadcast is sent whatever result code the deletion
	 * returns.
	 */
	public void deleteAlarmRecordInDB() {

		app.getAlarmServices().deleteAlarmRecord(ralberexAlarm.getAlarmId(),
				new OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> data, byte resp) {

						Intent intentAction = new Intent("com.ralberex.alarm.delete");
						context.sendBroadcast(intentAction);

					}

				});
	}

	/**
	 * Reports attendance and receives the server's copy of the alarm. In the callback the
	 * parameter hides the field: the server copy supplies tictacs, joined state and attendance
	 * position, which are copied onto the matching users of the local alarm by case-insensitive
	 * id. Users with no match are left as they are, and then the final screen opens.
	 */
	private void participateAlarm(String status, String options) {

		attendAlarm(ralberexAlarm, options, status, true, "no",
				new IAttendAlarmListener() {

					@Override
					public void attendedUsers(RalberexAlarm ralberexAlarm) {
						
						releaseObjects();
						if (ralberexAlarm != null) {

							ArrayList<RalberexUser> groypUsers = AlarmScreenActivity.this.ralberexAlarm
									.getGroupUsersList();

							for (int i = 0; i < ralberexAlarm.getGroupUsersList()
									.size(); i++) {

								RalberexUser attendedUser = ralberexAlarm
										.getGroupUsersList().get(i);

								for (int j = 0; j < groypUsers.size(); j++) {
									RalberexUser user = groypUsers.get(j);
									if (attendedUser.getId().equalsIgnoreCase(
											user.getId())) {

										user.setTictacs(attendedUser
												.getTictacs());
										user.setJoined(attendedUser.isJoined());
										user.setAlarmAttendedPosition(attendedUser.getAlarmAttendedPosition());

										break;
									}

								}

							}

							Bundle bundle = new Bundle();
							bundle.putSerializable("alarm", AlarmScreenActivity.this.ralberexAlarm);
							bundle.putBoolean("snooze", isSnooze);
							navigateToFinalScreen(bundle);

						}

					}
				});

	}

	/**
	 * Replaces the container's content with the layout chosen in getBundleData. The countdown
	 * (180000 ms, ticking each second) is created only if none exists, while the ringtone is
	 * started on every call.
	 */
	private void initViews() {

		alarmContainer = (RelativeLayout) findViewById(R.id.container);
		alarmContainer.removeAllViews();
		ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(layoutId, null,false);
		alarmContainer.addView(vg);
		initAlarmViews(vg);
		initListeners();
		setAlarmData();
		if (timer == null) {
			timer = new PlayTimer(3 * 60 * 1000, 1000);
			timer.start();
		}
		LogUtils.infoMsg("play music from create");
		playMusic();
	}

	/**
	 * Each play layout must contain the more, cancel, snooze and hold_to_save views, because all
	 * four get this activity as listener.
	 */
	private void initListeners() {
		mMore.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mSnooze.setOnClickListener(this);
		mSave.setOnClickListener(this);

	}

	/**
	 * The paused flag is set before releaseObjects so the player stops but the countdown keeps
	 * running. The wake lock is released here, and onNewIntent or onCreate gets a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isActivityPaused = true;
		try {
			if (wakeLock != null)
				wakeLock.release();

		} catch (Exception e) {
		}

		releaseObjects();
		closeEvent(mEventId);

	}

	/**
	 * Pauses the player only while it is playing, and prints any exception instead of throwing it.
	 */
	public void pause() {
		try {
			if (mp != null && mp.isPlaying()) {

				mp.pause();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			setBackground();
			break;
		case R.id.cancel:

			todoOnProgress("cancel");

			break;
		case R.id.snooze:
			// Marking the snooze as user-chosen makes it go through even without a network.
			snoozeClicked = true;
			todoOnProgress("snooze");

			break;
		case R.id.hold_to_save:
			// Animates the save bar; mProgressFillCallback fires the join action only if the bar
			// fills.
			AnimUtils.updateSaveProgressBar(mProgressBar, mProgressFillCallback);
			break;

		}
	}

	/**
	 * Toggles the extra options panel. Hiding it paints both the more button and its container
	 * with titleColorOpacity; showing it uses titleColor. Both colors come from the current theme.
	 */
	private void setBackground() {

		TypedValue typedValue = new TypedValue();
		Theme theme = context.getTheme();
		int lineColor;
		if (mOptionsView.getVisibility() == View.VISIBLE) {
			theme.resolveAttribute(R.attr.titleColorOpacity, typedValue, true);
			lineColor = typedValue.data;

			mLineView.setVisibility(View.GONE);
			mOptionsView.setVisibility(View.GONE);
			mMore.setBackgroundColor(lineColor);
			mTotalMoreOptions.setBackgroundColor(lineColor);

		} else {
			theme.resolveAttribute(R.attr.titleColor, typedValue, true);
			lineColor = typedValue.data;

			mLineView.setVisibility(View.VISIBLE);
			mOptionsView.setVisibility(View.VISIBLE);
			mMore.setBackgroundColor(lineColor);
			mTotalMoreOptions.setBackgroundColor(lineColor);

		}

	}

	/**
	 * Looks up the file path of the ringtone chosen in preferences. When a path is found, any
	 * current player is stopped and a new one is created from that path. If no player exists
	 * afterwards, because no row or path was found or creation returned null, the bundled ringtone
	 * is used. Playback loops and starts only if it is not already playing.
	 */
	@SuppressWarnings("resource")
	private void playMusic() {

		String ringtoneId = SharedPreferencesUtils.readString(context, "ringtone_id", "-1");
		String query = "select ringtoneFilePath from Ringtone where AssetId = "
				+ DatabaseUtils.sqlEscapeString(ringtoneId);

		LogUtils.infoMsg("query is " + query);
		dbAdapter.getData(query, new OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data,
					byte resp) {

				if (data != null) {
					LogUtils.infoMsg("query is " + data);
					if (data.get(0).get("ringtoneFilePath") != null
							&& data.get(0)
									.get("ringtoneFilePath")
									.length() > 0) {
						Uri ringtone = Uri.parse(data.get(0).get(
								"ringtoneFilePath"));

						if (mp != null) {
							mp.stop();
							mp.release();
							mp = null;
							LogUtils.infoMsg("play music from release");
						}
						mp = MediaPlayer.create(AlarmScreenActivity.this,
								ringtone);

					}

				}

				if (mp == null) {

					LogUtils.infoMsg("query is data null");

					mp = MediaPlayer.create(AlarmScreenActivity.this,
							R.raw.ralberex_ringtone);

				}

				mp.setLooping(true);

				if (mp != null && !mp.isPlaying()) {
					mp.start();

					LogUtils.infoMsg("play music from started");

				}

			}

		});
	}

	/**
	 * The player is always stopped and released. The countdown is cancelled only when the activity
	 * is not paused, so an auto-snooze can still fire while the screen is hidden.
	 */
	private void releaseObjects() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}

		if (timer != null && !isActivityPaused) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Skips rescheduling when the alarm id matches the stored "played_alarm" preference. Otherwise
	 * it logs the snooze and, below two snoozes, raises the count, re-arms the system alarm (the
	 * last flag follows a "lock" time zone) and stores the count locally and on the server.
	 * stopAlarm(true) runs in every case.
	 */
	public void snoozeAlarm() {

		if (!ralberexAlarm.getAlarmId().equalsIgnoreCase(
				SharedPreferencesUtils.readString(this, "played_alarm", ""))) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))
				paramsMap.put("Ralberex_Type", "surprise");
			else
				paramsMap.put("Ralberex_Type", ralberexAlarm.getCategory());
			FlurryAgent.logEvent("Snooze_Ralberex", paramsMap);
			if (snoozeCount < 2) {
				ralberexAlarm.setSnoozeCount((snoozeCount + 1));
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				if (ralberexAlarm.getTimeZone().equalsIgnoreCase("lock"))
					RalberexAlarmUtils.addAlarm(context, alarmManager,
							AlarmReceiver.class, ralberexAlarm, true, true);
				else
					RalberexAlarmUtils.addAlarm(context, alarmManager,
							AlarmReceiver.class, ralberexAlarm, true, false);

				String whereClause = "alarmId ="
						+ DatabaseUtils.sqlEscapeString(ralberexAlarm.getAlarmId());
				ContentValues values = new ContentValues();

				// The snooze count is stored in the snoozeinterval column.
				values.put("snoozeinterval", ralberexAlarm.getSnoozeCount());
				dbAdapter.insertUpdateOnCondition(
						"Alarm", whereClause, values,
						null);

				app.getUserServices().updateByKey(userId,
						"snooze_count", null);

			}

		}
		stopAlarm(true);

	}

	/**
	 * Acts only when the player is playing or the activity is paused. Otherwise nothing happens
	 * and the screen stays open. A snooze just closes the screen; any other stop opens the final
	 * screen.
	 */
	public void stopAlarm(boolean snooze) {
		try {
			if ((mp != null && mp.isPlaying()) || isActivityPaused) {

				releaseObjects();

				if (snooze) {
					finish();

				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("alarm", ralberexAlarm);
					navigateToFinalScreen(bundle);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the stored set of notified alarm ids and removes all of the app's notifications, so
	 * the alarm's notification does not stay after the screen shows.
	 */
	public void cancelNotifications() {
		SharedPreferencesUtils.writeStringSet(context, "notified_alarm_id",
				null);

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancelAll();
	}

	/**
	 * The first back press cancels the alarm. super is not called, so back never simply closes the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (!isBackPressed) {
			todoOnProgress("cancel");

			isBackPressed = true;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Looks up the views inside the inflated play layout rather than the activity root, because
	 * the layout is swapped on each initViews. A view missing from a layout stays null.
	 */
	public void initAlarmViews(ViewGroup vg) {

		mCancel = (LinearLayout) vg.findViewById(R.id.cancel);
		mSnooze = (LinearLayout) vg.findViewById(R.id.snooze);
		alarmName = (TextView) vg.findViewById(R.id.alarm_name);
		alarmTime = (TextView) vg.findViewById(R.id.alarm_time);
		mMore = vg.findViewById(R.id.more);
		mLineView = vg.findViewById(R.id.view);
		mOptionsView = (LinearLayout) vg.findViewById(R.id.options);
		mTotalMoreOptions = (LinearLayout) vg.findViewById(R.id.more_opt);

		mSave = (RelativeLayout) vg.findViewById(R.id.hold_to_save);
		mSaveText = (TextView) vg.findViewById(R.id.save);
		mSaveText.setText(getResources().getString(R.string.go_ralberex));
		mProgressBar = (ProgressBar) vg.findViewById(R.id.hold_save_progress_bar);
		mSpecialImage = (CircularImageView) vg.findViewById(R.id.special_image);
		mSpecialAlarmImage = (ImageView) vg.findViewById(R.id.alarm_image);
		mSpecialAlarmMoreImage = (TextView) vg.findViewById(R.id.open_more_solo);

	}

	/**
	 * Rebuilds the alarm from its local row and then loads its users from AlarmUser before
	 * recomputing the next occurrence. The alarm date, next date and snooze count come from the
	 * object in memory rather than from the row.
	 */
	public void refreshAlarmDetails() {

		String selectQuery = "select * from Alarm where alarmId ="
				+ DatabaseUtils.sqlEscapeString(ralberexAlarm.getAlarmId());

		dbAdapter.getData(selectQuery, new OperationComplete() {

			@Override
			public void taskComplete(
					ArrayList<HashMap<String, String>> alarmData, byte resp) {

				if (alarmData != null) {
					for (int i = 0; i < alarmData.size(); i++) {

						HashMap<String, String> data = alarmData.get(i);

						int id = Integer.parseInt(data.get("id"));
						String alarmId = data.get("alarmId");
						String name = data.get("alarmname");
						String alarmDes = data
								.get("description");
						String doodleId = data
								.get("doodleid");
						String ringtoneId = data
								.get("ringtoneid");
						String category = data.get("category");
						String alarmDate = data
								.get("alarmDate");
						String nextAlarmDate = data
								.get("nextAlarmDate");
						String frequency = data
								.get("frequeny");
						String snoozeInterval = data
								.get("snoozeinterval");
						String noOfPeople = data
								.get("noOfPeople");
						String noOfPeopleJoined = data
								.get("noOfPeopleJoined");
						String privacy = data.get("privacy");

						String url = data.get("url");
						String thumbnialPath = data
								.get("thumbnialPath");
						String joinedStatus = data
								.get("status");
						String createdBy = data
								.get("createdBy");
						String isRandom = data
								.get("isSurprise");
						String contentType = data
								.get("contenttype");
						String contentText = data
								.get("contenttext");
						String alarm_content_id = data
								.get("alarm_content_id");
						String surpriseName = data
								.get("surprisename");
						String surpriseDesc = data
								.get("surprisedesc");
						String videoPath = data
								.get("videoPath");
						String timeZone = data.get("timezone");
						
						String actualDate = data.get("actualdate");
						// Read before ralberexAlarm is replaced so the new object keeps the
						// in-memory snooze count.
						int snoozecount = ralberexAlarm.getSnoozeCount();

						ralberexAlarm = new RalberexAlarm(alarmId, ringtoneId,
								doodleId, category, name, alarmDes,
								ralberexAlarm.getAlarmDate(),
								ralberexAlarm.getNextAlarmDate(), frequency,
								snoozeInterval, noOfPeople, noOfPeopleJoined,
								privacy, url, thumbnialPath, joinedStatus,
								createdBy, id, contentType, contentText,
								isRandom, surpriseName, surpriseDesc,
								videoPath, timeZone, actualDate);
						ralberexAlarm.setAlarmContentId(alarm_content_id);
						String selectedDays = data.get("selectedDays");
						ralberexAlarm.setSelectedDays(selectedDays);
						ralberexAlarm.setSnoozeCount(snoozecount);
						String selectUserQuery = "select * from AlarmUser where alarmId ="
								+ DatabaseUtils.sqlEscapeString(alarmId);

						dbAdapter.getData(selectUserQuery, new OperationComplete() {

							@Override
							public void taskComplete(
									ArrayList<HashMap<String, String>> resData,
									byte resp) {
								if (resData != null) {

									ArrayList<RalberexUser> users = new ArrayList<RalberexUser>();
									for (int i = 0; i < resData.size(); i++) {
										RalberexUser ralberexUser = new RalberexUser();

										ralberexUser
												.setUserName(resData
														.get(i)
														.get("userName"));
										ralberexUser
												.setId(resData
														.get(i)
														.get("userId"));
										ralberexUser
												.setIsCreator(resData
														.get(i)
														.get("isCreator"));
										ralberexUser
												.setImageThumbPath(resData
														.get(i)
														.get("imagePath"));

										ralberexUser
												.setIsShyBird(resData
														.get(i)
														.get("isShyBird"));

										ralberexUser
												.setGender(resData
														.get(i)
														.get("gender"));

										ralberexUser
												.setStatus(resData
														.get(i)
														.get("status"));

										ralberexUser
												.setSpecialProfile(resData
														.get(i)
														.get("specialprofile"));

										ralberexUser
												.setNotificationStatus(resData
														.get(i)
														.get("notifications"));

										users.add(ralberexUser);

									}

									// The user list is attached only after the second query
									// returns. setRepeatance needs it to check whether the creator
									// deleted the alarm.
									ralberexAlarm.setGroupUsersList(users);

									setRepeatance();
								}

							}
						});

					}

				}
			}
		});

	}

	/**
	 * Fills the name (the surprise name for random alarms) and time. Social alarms get special or
	 * social artwork depending on the creator's specialprofile flag. The profile placeholder is
	 * male only for a creator with gender "male"; any other case gets the female one.
	 */
	public void setAlarmData() {

		if (ralberexAlarm != null) {
			if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
				alarmName.setText(ralberexAlarm.getSurpriseName());
			} else {
				alarmName.setText(ralberexAlarm.getName());

			}

			alarmTime.setText(RalberexAlarmUtils.getAlarmTime(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(this)));

			for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
				RalberexUser user = ralberexAlarm.getGroupUsersList().get(i);

				if (user.isCreator().equalsIgnoreCase("yes")) {
					creator = user;
				}

			}
				
			if (ralberexAlarm.getCategory().equalsIgnoreCase("social")) {
				if(creator != null && creator.getSpecialProfile().equalsIgnoreCase("yes"))
				{
					mSpecialAlarmImage
					.setImageResource(R.drawable.special_alarm_play);
				mSpecialAlarmMoreImage.setCompoundDrawablesWithIntrinsicBounds(
						null,
						resources.getDrawable(R.drawable.open_more_special),
						null, null);
				}
				else
				{
				mSpecialAlarmImage
						.setImageResource(R.drawable.social_alarm_play);
				mSpecialAlarmMoreImage.setCompoundDrawablesWithIntrinsicBounds(
						null,
						resources.getDrawable(R.drawable.open_more_social),
						null, null);
				}
				
			} 

			mSpecialImage.setVisibility(View.VISIBLE);

			if (creator != null
					&& creator.getGender() != null
					&& creator.getGender().equalsIgnoreCase("male"))
				mSpecialImage.setBackgroundResource(R.drawable.male_profile_final);
			else
				mSpecialImage
						.setBackgroundResource(R.drawable.female_profile_final);

			// The thumbnail path is rewritten to the full-size image folder before loading through
			// the shared image loader.
			if (creator != null)

				mSpecialImage
						.setImageUrl(
								creator.getImageThumbPath().replace(
										"user_thumb_images",
										"user_images"),
								app.getImageLoader());
		}

	}

	/**
	 * Auto-snooze countdown. Its ticks only log, and on finish it runs the snooze action.
	 * snoozeClicked stays false in that case, so offline the action switch still picks the snooze
	 * branch.
	 */
	private class PlayTimer extends CountDownTimer {

		public PlayTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			LogUtils.infoMsg("timer time   " + millisUntilFinished);
		}

		@Override
		public void onFinish() {
			LogUtils.infoMsg("onfinish and auto snooze called");
			todoOnProgress("snooze");

		}
	}

}
