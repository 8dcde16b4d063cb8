/*
 * Handles alarm broadcasts for a signed-in user. It loads the alarm row and its member rows from
 * the local database, then either opens the full-screen alarm activity or posts a high-priority
 * notification, depending on whether the app appears to be in front. After notifying, it computes
 * the next occurrence from the alarm's frequency, writes it back to the Alarm table and registers
 * it again with AlarmManager. The fields context, userid and dbAdapter are filled by onReceive, so
 * snoozeAlarm, clearNotifications, updateByKey and setRepeatance need that call to have run on the
 * same instance first. A nested count-down timer can repeat reminder notifications and reschedule
 * the alarm once it ends.
 */
package com.ralberex.app.alarm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.model.CloudAdapter;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("Wakelock")
public class AlarmReceiver extends WakefulBroadcastReceiver implements
		RalberexConstants, CloudConstants, DatabaseConstants {

	/**
	 * Set on each onReceive; every later method uses it for system services, preferences and the
	 * database.
	 */
	private Context context;
	private NotificationTimer timer = null;
	/**
	 * Read from the "userId" preference; an empty or missing value makes onReceive do nothing.
	 */
	private String userid = "";
	/**
	 * Rebuilt on each broadcast; the queries in refreshAlarmDetails and the updates in snoozeAlarm
	 * and setRepeatance go through it.
	 */
	private DatabaseAdapter dbAdapter;

	@Override
	public void onReceive(final Context context, Intent intent) {

		dbAdapter = new DatabaseAdapter(context, "Ralberex",
				6, RALBEREX_TABLES, false);

		this.context = context;
		userid = SharedPreferencesUtils.readString(context, "userId", null);

		// TextUtils.isEmpty covers both null and "", so a signed-out user gets no alarm handling.
		if(!TextUtils.isEmpty(userid)){
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				// A missing "id" extra still reaches the query, where sqlLiteral turns null into
				// the quoted literal 'null'.
				String alarm_id = bundle.getString("id");

				// Handle what we want to do when alarm triggers
				refreshAlarmDetails(alarm_id);
			}
		}

	}

    private Uri uri;

	/**
	 * Only the first entry of the running-process list is checked. The app counts as in front when
	 * that entry is this package and either has foreground importance, the device is in
	 * keyguard-restricted input mode, or the screen is off. Any other first process gives false,
	 * and an empty list makes l.get(0) throw.
	 */
	public boolean isAppForeground(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> l = mActivityManager
				.getRunningAppProcesses();
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);

		boolean isLock = km.inKeyguardRestrictedInputMode();

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		// Turned on the screen or not
		boolean isScreenOn = pm.isScreenOn();

		// Check the process name of the app
		String currentPackageName = l.get(0).processName;
		if (currentPackageName.equalsIgnoreCase(context.getPackageName()
				.toString())) {
			int importanceCode = l.get(0).importance;
			if (importanceCode == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
			// else if screen is entered when it was locked, it will be black in
			// background
			else if (isLock)
				return true;
			else {
				// a switched-off screen also counts as foreground
				return !isScreenOn;
			}
		} else
			return false;
	}

	/**
	 *
	 *
	 * @param context
	 *            application context
	 * @param alarm
	 *            ralberex alarm object
	 */
	public void showAlarmScreen(Context context, RalberexAlarm alarm) {

		// The whole alarm is passed under the "Bundle" extra, the same key the notification intent
		// uses, so putExtra needs RalberexAlarm to be Parcelable or Serializable.
		Intent dialogIntent = new Intent(context, AlarmScreenActivity.class);
		LogUtils.infoMsg(" alarm thing " + alarm.getCategory());
		dialogIntent.putExtra("Bundle", alarm);
		// NEW_TASK is required because the start comes from an application context, not an
		// Activity; REORDER_TO_FRONT brings an existing instance forward instead of stacking
		// another.
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.getApplicationContext().startActivity(dialogIntent);

	}

	/**
	 * Shows an alarm notification.
	 *
	 * @param state
	 *            : 131 for the alarm start, 132 and 133 for the reminders
	 * @param context
	 */

	private void sendNotification(int state, Context context,
			RalberexAlarm ralberexAlarm) {

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		LogUtils.infoMsg(" alarm thing notification" + ralberexAlarm.getCategory());

		Intent notificationIntent = new Intent(context,
				AlarmScreenActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		notificationIntent.putExtra("Bundle", ralberexAlarm);

		// Request code 0 with an intent that differs only in extras matches any earlier pending
		// intent, so FLAG_UPDATE_CURRENT replaces its extras and older notifications open the
		// latest alarm as well.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Separate small icon for Lollipop and later
		int navigationDrawable = 0;
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			navigationDrawable = R.drawable.app_icon;
		}else{
			navigationDrawable = R.drawable.iconnotifi ;
		}
		String showtext = "";

		// Any state other than 131, 132 or 133 leaves the text empty and still posts the
		// notification.
		switch (state) {
		case 131:
			showtext = context.getString(R.string.ralberex_its_time);
			break;
		case 132:
			showtext = context.getString(R.string.ralberex_come_on);
			break;
		case 133:
			showtext = context.getString(R.string.ralberex_last_chance);
			break;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(navigationDrawable)
				.setContentTitle(ralberexAlarm.getName())
				.setStyle(new NotificationCompat.BigTextStyle().bigText(showtext)).setContentText(showtext);

		mBuilder.setContentIntent(contentIntent);
		// Dismissing the notification fires the same pending intent as tapping it, so both open
		// the alarm screen.
		mBuilder.setDeleteIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		mBuilder.setOngoing(true);// prevent from swipe delete
		String ringtoneid = SharedPreferencesUtils.readString(
				context, "ringtone_id", "-1");
		String query = "select ringtoneFilePath from Ringtone where AssetId = '"
				+ ringtoneid + "'";
		LogUtils.infoMsg("query is " + query);
		new DatabaseAdapter(context, "Ralberex",
				6, RALBEREX_TABLES, false);
		String path = "android.resource://com.ralberex/" + R.raw.j_alarm;
		mBuilder.setSound(Uri.parse(path));
		mBuilder.getNotification().flags |= NotificationCompat.FLAG_ONGOING_EVENT;
		// The current time cast to int serves as the id, so each call posts a separate
		// notification rather than replacing the last one; cancelAll in clearNotifications removes
		// them together.
		mNotificationManager.notify((int) System.currentTimeMillis(),
				mBuilder.build());
		SharedPreferencesUtils.writeInteger(context,
				"notificationId", 7);

	}

	/**
	 * Sends notifications by remaining time, then clears and reschedules when the count-down ends.
	 * Ticks with more than 180000 ms left send the start notice, ticks between 120000 and 180000
	 * the first reminder, ticks between 60000 and 120000 the last reminder, and below 60000
	 * nothing is sent.
	 */
	public class NotificationTimer extends CountDownTimer {

		private final RalberexAlarm alarm;
		private final Context context;
		/**
		 * Reloaded on every tick from "playes_alarm_id", so the initial value is never compared.
		 */
		private String playedId = "'";

		public NotificationTimer(long millisInFuture, long countDownInterval, RalberexAlarm ralberexAlarm, Context context) {
			super(millisInFuture, countDownInterval);
			this.alarm = ralberexAlarm;
			this.context = context;
		}

		@Override
		public void onTick(long millisUntilFinished) {

			playedId = SharedPreferencesUtils.readString(context, "playes_alarm_id", "");

			if (millisUntilFinished > 180000) {
				sendNotification(131, context, alarm);
			} else if (millisUntilFinished > 120000) {
				// Once the stored played id equals this alarm's id, the timer cancels itself, and
				// CountDownTimer then skips onFinish, so no clearing or rescheduling comes from
				// the timer.
				if (!playedId.equalsIgnoreCase(alarm.getAlarmId())) {
					// Reminders are skipped, not cancelled, while the app counts as in front.
					if (!isAppForeground(context))
						sendNotification(132, context, alarm);
				} else {
					cancel();
				}
			} else if (millisUntilFinished > 60000) {
				if (!playedId.equalsIgnoreCase(alarm.getAlarmId())) {
					if (!isAppForeground(context))
						sendNotification(133, context, alarm);
				} else {
					cancel();
				}
			}
		}

		@Override
		public void onFinish() {

			// Passing null clears only the notifications and the notified-id set; the reschedule
			// is done by the following call.
			clearNotifications(null);
			setRepeatance(alarm);
		}
	}

	/**
	 * Looks up the alarm by id and builds a RalberexAlarm from each row, then loads its member
	 * rows. Only inside the member callback, and only when that list is non-null, is the alarm
	 * checked with isAlarmValidForPlay and played, so a null member result plays nothing.
	 */
	public void refreshAlarmDetails(String alarmid) {


		String whereClaue = "select * from Alarm where alarmId ="
				+ sqlLiteral(alarmid);

		dbAdapter.getData(whereClaue, new DatabaseAdapter.OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> arraylist,
									 byte result) {
				if (arraylist != null) {

					for (int i = 0; i < arraylist.size(); i++) {

						HashMap<String, String> alarmHash = arraylist.get(i);

						// A missing or non-numeric "id" column throws NumberFormatException here
						// and stops the loop.
						int id = Integer.parseInt(alarmHash.get("id"));
						String alarmId = alarmHash.get("alarmId");
						String alarmName = alarmHash.get("alarmname");
						String desc = alarmHash.get("description");
						String doodleId = alarmHash.get("doodleid");
						String ringToneId = alarmHash.get("ringtoneid");
						String category = alarmHash.get("category");
						String canalarmPlay = alarmHash.get("alarmDate");
						String nextAlarmDate = alarmHash.get("nextAlarmDate");
						String frequency = alarmHash.get("frequeny");
						String snoozeFrequency = alarmHash.get("snoozeinterval");
						String noofPeople = alarmHash.get("noOfPeople");
						String noOfPeoplejoined = alarmHash
								.get("noOfPeopleJoined");
						String privacy = alarmHash.get("privacy");

						String url = alarmHash.get("url");
						String thumbnialPath = alarmHash.get("thumbnialPath");
						String status = alarmHash.get("status");
						String createdBy = alarmHash.get("createdBy");

						String isSurprise = alarmHash.get("isSurprise");
						String content_type = alarmHash.get("contenttype");
						String ctext = alarmHash.get("contenttext");
						String alarm_content_id = alarmHash
								.get("alarm_content_id");

						String surprisename = alarmHash.get("surprisename");
						String surprisedesc = alarmHash.get("surprisedesc");
						String videoFilePath = alarmHash.get("videoPath");
						String timezone = alarmHash.get("timezone");
						String actualDate = alarmHash.get("actualdate");
						// Same column as snoozeFrequency; snoozeAlarm writes the running snooze
						// count into it, so both values come from that count.
						String snoozeCount = alarmHash.get("snoozeinterval");

						final RalberexAlarm ralberexAlarm = new RalberexAlarm(
								alarmId, ringToneId, doodleId, category,
								alarmName, desc, canalarmPlay, nextAlarmDate,
								frequency, snoozeFrequency, noofPeople,
								noOfPeoplejoined, privacy, url, thumbnialPath,
								status, createdBy, id, content_type, ctext,
								isSurprise, surprisename, surprisedesc,
								videoFilePath, timezone, actualDate);

						// An empty or null value keeps the alarm's default snooze count; a
						// non-numeric one throws.
						if(!TextUtils.isEmpty(snoozeCount))
							ralberexAlarm.setSnoozeCount(Integer.parseInt(snoozeCount));
						ralberexAlarm.setAlarmContentId(alarm_content_id);

						ralberexAlarm.setAlarmDate(canalarmPlay);
						ralberexAlarm.setNextAlarmDate(nextAlarmDate);
						String selectedDays = alarmHash.get("selectedDays");
						ralberexAlarm.setSelectedDays(selectedDays);

						String grpuserwhere = "select * from AlarmUser where alarmId ="
								+ sqlLiteral(alarmId);

						dbAdapter.getData(grpuserwhere,
								new DatabaseAdapter.OperationComplete() {

									@Override
									public void taskComplete(
											ArrayList<HashMap<String, String>> arraylist,
											byte result) {

										ArrayList<RalberexUser> groupUsersList = new ArrayList<RalberexUser>();
										if (arraylist != null) {
											for (int j = 0; j < arraylist
													.size(); j++) {
												RalberexUser ralberexUser = new RalberexUser();
												ralberexUser.setUserName(arraylist
														.get(j).get("userName"));
												ralberexUser.setId(arraylist.get(
														j).get("userId"));
												ralberexUser.setIsCreator(arraylist
														.get(j)
														.get("isCreator"));
												ralberexUser.setImageThumbPath(arraylist
														.get(j).get("imagePath"));
												ralberexUser.setIsShyBird(arraylist
														.get(j).get("isShyBird"));
												ralberexUser.setGender(arraylist
														.get(j).get("gender"));
												ralberexUser.setStatus(arraylist
														.get(j).get("status"));
												ralberexUser.setSpecialProfile(arraylist
														.get(j).get(
																"specialprofile"));
                                                ralberexUser.setNotificationStatus(arraylist
														.get(j).get("notifications"));
												groupUsersList.add(ralberexUser);

											}
											ralberexAlarm.setGroupUsersList(groupUsersList);

											if (RalberexAlarmUtils.isAlarmValidForPlay(ralberexAlarm)) {
												// When the app is in front, the alarm screen opens
												// directly, and no notification, notified id or
												// reschedule happens here.
												if (isAppForeground(context)) {
													showAlarmScreen(
															context.getApplicationContext(),
															ralberexAlarm);
												} else {
													/*
													 * not when alarm fires
													 * display an alarm
													 * notification
													 */
													sendNotification(
															131,
															context, ralberexAlarm);
													// Ids of notified alarms are kept as a preference
													// string set; a missing set starts a new one, and
													// clearNotifications writes null over it.
													Set<String> alarm_Id = SharedPreferencesUtils
															.readStringSet(
																	context,
																	"notified_alarm_id",
																	null);
													if (alarm_Id == null) {
														alarm_Id = new HashSet<String>();

													}
													alarm_Id.add(ralberexAlarm
															.getAlarmId());
													SharedPreferencesUtils
															.writeStringSet(
																	context,
																	"notified_alarm_id",
																	alarm_Id);

													/*
													 * to clear notifications
													 * when no resp from the
													 * user
													 */
													setRepeatance(ralberexAlarm);
													// After 33000 ms, all notifications are removed and
													// the notified set is reset even if the user never
													// responded; setRepeatance has already scheduled the
													// next occurrence just before.
													new Handler()
															.postDelayed(
                                                                    new Runnable() {
                                                                private final RalberexAlarm cAlarm = ralberexAlarm;

                                                                @Override
                                                                public void run() {
                                                                    clearNotifications(null);
                                                                }
                                                            },
                                                                    33000L);

												}
											}
										}
									}
								});
					}
				}
			}
		});


	}

	/**
	 * Counts a snooze: logs an analytics event, increments the count, registers the alarm again
	 * through addAlarm with its first flag true, and stores the count in the snoozeinterval
	 * column. It then reports the snooze to the server and clears every notification without
	 * rescheduling.
	 */
	public void snoozeAlarm(RalberexAlarm ralberexAlarm) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Alarms whose random flag is "yes", in any case, are reported as type surprise; others
		// report their category.
		if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))
			params.put("Ralberex_Type", "surprise");
		else
			params.put("Ralberex_Type",
					ralberexAlarm.getCategory());

		FlurryAgent.logEvent("Snooze_Ralberex", params);
		ralberexAlarm.setSnoozeCount(ralberexAlarm.getSnoozeCount() + 1);

		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// A timezone value of "lock", compared ignoring case, sets the last addAlarm flag;
		// setRepeatance makes the same choice.
		if (ralberexAlarm.getTimeZone().equalsIgnoreCase("lock"))
			RalberexAlarmUtils.addAlarm(context, mgr, AlarmReceiver.class,
					ralberexAlarm, true, true);
		else
			RalberexAlarmUtils.addAlarm(context, mgr, AlarmReceiver.class,
					ralberexAlarm, true, false);

		String whereClause = "alarmId ="
				+ sqlLiteral(ralberexAlarm.getAlarmId());

		ContentValues cv = new ContentValues();
		cv.put("snoozeinterval", ralberexAlarm.getSnoozeCount());
		dbAdapter.insertUpdateOnCondition("Alarm",
				whereClause, cv, null);
		// report the snooze to the server
		String key = "snooze_count";
		// Sent with a null callback; updateByKey sends the value "yes" for this key.
		updateByKey(userid, key, null);
		clearNotifications(null);
	}

	/**
	 * Clears the notified-id set and cancels every notification this app has posted; a non-null
	 * alarm is then also rescheduled through setRepeatance.
	 */
	public void clearNotifications(RalberexAlarm ralberexAlarm) {

		SharedPreferencesUtils.writeStringSet(
				context, "notified_alarm_id", null);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		if(ralberexAlarm != null) {
			setRepeatance(ralberexAlarm);
		}


	}

	/**
	 *
	 * @param user_id
	 * @param key
	 *            , as the key that is being updated on the server
	 *
	 */

	public void updateByKey(String user_id, String key,
			RalberexServices.IServiceCallBack callBack) {

		// Posts user_id, key and value as form pairs. The value is "active" only for the key
		// "status", compared ignoring case, and "yes" for every other key; the post gets a null
		// callback, so its result is not handled here.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("key", key));
		LogUtils.infoMsg("Tutorial Key " + key);
		if (key.equalsIgnoreCase("status"))
			params.add(new BasicNameValuePair("value", "active"));
		else
			params.add(new BasicNameValuePair("value", "yes"));

		CloudAdapter cAdapter = new CloudAdapter(context);
		cAdapter.postData(context, "https://api.alarmapp.example/app-v1.8/api/v1.8/user/updateByKey.json", params,
				null);

	}

	/**
	 * Moves the stored next date forward by one period of the alarm's frequency, writes both the
	 * local date-time text and the converted timestamp to the Alarm row, updates the object and
	 * registers it again. "just once" and any unmatched frequency keep the date unchanged but
	 * still rewrite and re-register it, and a null frequency makes the String switch throw
	 * NullPointerException.
	 */
	private void setRepeatance(RalberexAlarm ralberexAlarm) {

		Date date = RalberexAlarmUtils.getTime(ralberexAlarm
				.getNextAlarmDate());

		Log.e(AlarmReceiver.class.getName(),
				"setRepeatance: " + ralberexAlarm.getNextAlarmDate());



		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		switch (ralberexAlarm.getFrequency()) {
			case ("monthly"):
				cal.add(Calendar.MONTH, 1);
				break;
			case ("weekly"):
				String selectedDays = ralberexAlarm.getSelectedDays();
				String[] selectedItems = selectedDays.split(",");
				// Today's weekday, Sunday 1 to Saturday 7, is the base, while the offset is added
				// to the stored next date, not to today.
				int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				int recurringDay = -1;

				if (selectedItems.length > 0) {
					for (int j = 0; j < selectedItems.length; j++) {
						// Picks the first listed day greater than today in list order; a
						// non-numeric entry throws NumberFormatException.
						if (day < Integer.parseInt(selectedItems[j])) {
							recurringDay = Integer.parseInt(selectedItems[j]);
							break;
						}
					}
				}
				int difference;
				if (recurringDay != -1) {
					difference = recurringDay - day;
				} else {
					// With today Tuesday (3), "2,5" gives recurringDay 5 and a difference of 2;
					// "1,2" has no greater day, so the difference is (7 - 3) + 1 = 5, landing on
					// Sunday.
					difference = (7 - day) + Integer.parseInt(selectedItems[0]);
				}
				cal.add(Calendar.DAY_OF_MONTH, difference);
				LogUtils.infoMsg("scheduled date is : " + RalberexAlarmUtils.getCompleteDate("" + cal.getTimeInMillis() / 1000, DateFormat.is24HourFormat(context)));
				break;
			case ("every day"):
				cal.add(Calendar.DAY_OF_MONTH, 1);
				LogUtils.infoMsg("scheduled date is : " + RalberexAlarmUtils.getCompleteDate("" + cal.getTimeInMillis() / 1000, DateFormat.is24HourFormat(context)));
				break;
			case ("yearly"):
				cal.add(Calendar.YEAR, 1);
				break;
			case ("just once"):
				break;
		}

		// The text produced with this pattern is what convertDateToTimeStamp receives, and its
		// result becomes nextAlarmDate.
		SimpleDateFormat input = new SimpleDateFormat("yyyy-dd-MMM hh:mm a");
		String formated_date = input.format(cal.getTime());
		LogUtils.infoMsg("formated date string:" + formated_date);

		String whereClause = "alarmId ="
				+ sqlLiteral(ralberexAlarm.getAlarmId());
		ContentValues cv = new ContentValues();
		long convertedDate = RalberexAlarmUtils.convertDateToTimeStamp(formated_date);


		// actualdate is kept as 24-hour local text in the device's default zone.
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		dateformat.setTimeZone(TimeZone.getDefault());
		String actual_date = dateformat.format(cal.getTime());
		cv.put("actualdate", actual_date);
		cv.put("nextAlarmDate", convertedDate);
		dbAdapter.insertUpdateOnCondition("Alarm",
				whereClause, cv, null);
		LogUtils.infoMsg("Converted date latest " + convertedDate);
		// Kept in step with the database so that addAlarm registers the new time.
		ralberexAlarm.setNextAlarmDate(String.valueOf(convertedDate));

		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		if (ralberexAlarm.getTimeZone().equalsIgnoreCase("lock"))
			RalberexAlarmUtils.addAlarm(context, mgr, AlarmReceiver.class,
					ralberexAlarm, false, true);
		else
			RalberexAlarmUtils.addAlarm(context, mgr, AlarmReceiver.class,
					ralberexAlarm, false, false);

	}

	/**
	 * Quotes the value as an SQL string literal, doubling embedded single quotes; null becomes the
	 * text null in quotes.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Writes the text between start and end marker lines to a file in RALBEREX_DIRCTORY, named
	 * from the current day, month, year, hour and minute, so a second write in the same minute
	 * overwrites the first. Any exception is logged and not rethrown.
	 */
	private void writeToCrashLogFile(String formatedData) {

		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"ddMMMyyyy_HHmm");

			File htmlFile = new File(RalberexConstants.RALBEREX_DIRCTORY, simpleDateFormat
					.format(new Date())
					+ ".txt");
			FileWriter outputStreamWriter = new FileWriter(htmlFile);
			outputStreamWriter.write("==============start===========\n");
			outputStreamWriter.append(formatedData);
			outputStreamWriter.append("\n==============end===========\n");
			outputStreamWriter.close();
		} catch (Exception ex) {
			LogUtils.infoMsg("Exception : File write failed: "
					+ ex.toString());

		}

	}
}
