/*
 * Reschedules active repeating alarms with AlarmManager when the broadcast arrives, as long as a
 * user id is stored in shared preferences. onReceive runs one database query per frequency: every
 * day, weekly, monthly and yearly. For each result row, getAlarmsBasedOnFrequencies builds a
 * RalberexAlarm, wraps it in a broadcast PendingIntent aimed at AlarmReceiver and sets an
 * RTC_WAKEUP alarm at the stored hour and minute. Every-day alarms are always set. The other types
 * are set only when tomorrow matches the stored alarm date by weekday, by day of month, or by
 * month and day.
 */
package com.ralberex.app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralberex.RalberexConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DeviceBootReceiver extends BroadcastReceiver implements RalberexConstants,
		DatabaseConstants {

	/**
	 * Recreated on every getAlarmsBasedOnFrequencies call, so it refers only to the adapter of the
	 * latest query.
	 */
	private DatabaseAdapter mDBAdapter;

	@Override
	public void onReceive(Context context, Intent bundle) {
		LogUtils.infoMsg("Broadcast Day based alarm called");
		String userId = SharedPreferencesUtils.readString(context, "userId", null);
		// With no stored user id, or an empty one, nothing is rescheduled.
		if (!TextUtils.isEmpty(userId)) {
			getAlarmsBasedOnFrequencies(context, "select * from Alarm where frequeny = 'every day' and status = 'active'", "every day");
			getAlarmsBasedOnFrequencies(context, "select * from Alarm where frequeny = 'weekly' and status = 'active'", "weekly");
			getAlarmsBasedOnFrequencies(context, "select * from Alarm where frequeny = 'monthly' and status = 'active'", "monthly");
			getAlarmsBasedOnFrequencies(context, "select * from Alarm where frequeny = 'yearly' and status = 'active'", "yearly");
		}
	}

	public ArrayList<RalberexAlarm> getAlarmsBasedOnFrequencies(final Context context, String query, final String type) {
		LogUtils.infoMsg("query " + query);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// One Intent is shared by every alarm in this call; its "Bundle" and "id" extras are
		// overwritten for each alarm before that alarm's PendingIntent is made.
		Intent intent = new Intent(context, AlarmReceiver.class);
		final ArrayList<RalberexAlarm> ralberexAlarms = new ArrayList<RalberexAlarm>();
		mDBAdapter = new DatabaseAdapter(context, "Ralberex", 6, RALBEREX_TABLES, false);
		mDBAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> alarmList, byte resp) {
				if (alarmList != null) {
					for (int i = 0; i < alarmList.size(); i++) {
						RalberexAlarm alarm = new RalberexAlarm();
						HashMap<String, String> alarmMap = alarmList.get(i);
						// Every row must carry a numeric "id" column; it becomes the request code
						// that tells the alarms' PendingIntents apart.
						int requestCode = Integer.parseInt(alarmMap.get("id"));
						String alarmId = alarmMap.get("alarmId");
						String alarmDate = alarmMap.get("alarmDate");
						String isRandom = alarmMap.get("isSurprise");
						String category = alarmMap.get("category");
						alarm.setRequestCode(requestCode);
						alarm.setAlarmId(alarmId);
						alarm.setIsRandom(isRandom);
						alarm.setAlarmDate(alarmDate);
						alarm.setCategory(category);
						ralberexAlarms.add(alarm);

					}

					for (int length = 0; length < ralberexAlarms.size(); length++) {
						RalberexAlarm ralberex = ralberexAlarms.get(length);
						intent.putExtra("Bundle", ralberex);
						intent.putExtra("id", ralberex.getAlarmId());
						// The request code comes from the row id, so each alarm gets its own
						// PendingIntent, and FLAG_UPDATE_CURRENT puts this alarm's extras into a
						// matching PendingIntent that already exists.
						PendingIntent sender = PendingIntent.getBroadcast(context, ralberex.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

						LogUtils.infoMsg("alarmsBasedOnFrequencies " + ralberexAlarms.size());

						Date addedDate = RalberexAlarmUtils.getTimeInDate(ralberex.getAlarmDate());
						Calendar c = Calendar.getInstance();
						c.setTime(addedDate);

						// Tomorrow's calendar supplies the month, day of month and weekday that
						// the weekly, monthly and yearly cases compare against the stored alarm
						// date.
						Calendar cf = Calendar.getInstance();
						cf.add(Calendar.DATE, 1);
						LogUtils.infoMsg("next day " + cf.getTime());
						int nextMonth = cf.get(Calendar.MONTH);
						int nextDate = cf.get(Calendar.DATE);
						int alarmMonth = c.get(Calendar.MONTH);
						int alarmDate = c.get(Calendar.DATE);
						int alarmHour = c.get(Calendar.HOUR_OF_DAY);
						int alarmMinutes = c.get(Calendar.MINUTE);
						int currentweekOfDay = cf.get(Calendar.DAY_OF_WEEK);
						int weekOfDay = c.get(Calendar.DAY_OF_WEEK); // Sunday is 1
						Calendar cl = Calendar.getInstance();

						// cl starts as today at the alarm's hour and minute; for example, at 10:00
						// an every-day alarm stored for 07:30 moves to tomorrow at 07:30, one
						// stored for 22:00 stays today, and a weekly, monthly or yearly alarm
						// always moves to tomorrow.
						cl.set(Calendar.HOUR_OF_DAY, alarmHour);
						cl.set(Calendar.MINUTE, alarmMinutes);
						cl.set(Calendar.MILLISECOND, 0);
						// an every-day alarm still rings today when its time is ahead; the others are checked for tomorrow
						if (!type.equals("every day") || !cl.after(Calendar.getInstance()))
							cl.add(Calendar.DATE, 1);

						switch (type) {
						case "every day":
							// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm
							// fires.
							alarmManager.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), sender);
							LogUtils.infoMsg("Added everyday alarm");
							break;
						case "weekly":
							// Example: an alarm first stored on a Monday is set only when the
							// broadcast arrives on a Sunday, because tomorrow is then a Monday.
							if (currentweekOfDay == weekOfDay) {
								alarmManager.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), sender);
								LogUtils.infoMsg("Added weekly alarm");
							}
							break;
						case "monthly":
							// Only the day of month is compared, so an alarm stored on the 31st is
							// set only on a day whose next day is a 31st.
							if (alarmDate == nextDate) {
								alarmManager.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), sender);
								LogUtils.infoMsg("Added monthly alarm");
							}
							break;
						case "yearly":
							// Month and day must both match tomorrow, so an alarm stored on 15
							// March is set only when the broadcast arrives on 14 March.
							if (nextMonth == alarmMonth && alarmDate == nextDate) {
								alarmManager.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), sender);
								LogUtils.infoMsg("Added yearly alarm");
							}
							break;
						}
					}
				}
			}

		});
		return ralberexAlarms;

	}

}
