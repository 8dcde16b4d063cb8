/*
 * Loads alarms of one repeat frequency from the local database and, for the "every day" type,
 * schedules each one for today at its stored hour and minute through RalberexAlarmUtils.addAlarm,
 * with AlarmReceiver as the target. getAlarmsBasedOnFrequencies builds RalberexAlarm objects from
 * the query rows inside the DatabaseAdapter callback. It then walks those objects a second time to
 * compute and set each next alarm time. Any other type string still loads the rows but schedules
 * nothing, and onReceive does no work, so the method has to be called directly.
 */
package com.ralberex.app.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ralberex.RalberexConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DayBasedAlarmReceiver extends WakefulBroadcastReceiver implements RalberexConstants,
		DatabaseConstants {

	/**
	 * Recreated on every getAlarmsBasedOnFrequencies call, so it refers only to the adapter of the
	 * latest query.
	 */
	private DatabaseAdapter mDBAdapter;

	@Override
	public void onReceive(Context context, Intent bundle) {

	}

	/**
	 * The query text is run as given, and type selects the scheduling rule; the returned list is
	 * the one the callback fills, so what it holds at return depends on when getData calls
	 * taskComplete.
	 */
	public ArrayList<RalberexAlarm> getAlarmsBasedOnFrequencies(final Context context, final String query, final String type) {
		LogUtils.infoMsg("query " + query);
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final ArrayList<RalberexAlarm> ralberexAlarms = new ArrayList<RalberexAlarm>();
		mDBAdapter = new DatabaseAdapter(context, "Ralberex", 6, RALBEREX_TABLES, false);
		mDBAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> alarmList, byte resp) {
				if (alarmList != null) {
					LogUtils.infoMsg("size of query " + alarmList.size());
					LogUtils.infoMsg("size of query " + query + " : " + alarmList.size());
					for (int i = 0; i < alarmList.size(); i++) {
						RalberexAlarm alarm = new RalberexAlarm();
						HashMap<String, String> alarmMap = alarmList.get(i);
						// Every row must carry a numeric "id" column, which becomes the alarm's
						// request code; a missing or non-numeric id makes Integer.parseInt throw.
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

					for (int alarmCount = 0; alarmCount < ralberexAlarms.size(); alarmCount++) {
						RalberexAlarm ralberex = ralberexAlarms.get(alarmCount);
						Date addedDate = RalberexAlarmUtils.getTimeInDate(ralberex.getAlarmDate());

						Calendar alarmCalendar = Calendar.getInstance();
						alarmCalendar.setTime(addedDate);
						int alarmAddedMonth = alarmCalendar.get(Calendar.MONTH);
						int alarmAddedDate = alarmCalendar.get(Calendar.DATE);
						int alarmAddedHour = alarmCalendar.get(Calendar.HOUR_OF_DAY);
						int alarmAddedMinutes = alarmCalendar.get(Calendar.MINUTE);
						int alarmAddedweekOfDay = alarmCalendar.get(Calendar.DAY_OF_WEEK);

						// Starts from the current date and copies only the hour and minute of the
						// stored alarm date, so an alarm stored at 07:30 on any day yields today
						// at 07:30.
						Calendar todayAtAlarmTime = Calendar.getInstance();
						todayAtAlarmTime.set(Calendar.HOUR_OF_DAY, alarmAddedHour);
						todayAtAlarmTime.set(Calendar.MINUTE, alarmAddedMinutes);
						todayAtAlarmTime.set(Calendar.MILLISECOND, 0);
						Date todayAtAlarmDate = todayAtAlarmTime.getTime();
						// The text carries the minutes but has no seconds field, so the current
						// seconds left on the calendar do not reach convertDateToTimeStamp.
						SimpleDateFormat alarmTimeFormat = new SimpleDateFormat("yyyy-dd-MMM hh:mm a");
						String alarmTimeText = alarmTimeFormat.format(todayAtAlarmDate);
						long nextAlarm = RalberexAlarmUtils.convertDateToTimeStamp(alarmTimeText);

						switch (type) {
						case "every day":

							ralberex.setNextAlarmDate(String.valueOf(nextAlarm));
							LogUtils.infoMsg("Receiver time " + ralberex.getNextAlarmDate());
							// The last flag passed to addAlarm is true only when the alarm's time
							// zone equals "lock", ignoring case.
							if (ralberex.getTimeZone().equalsIgnoreCase("lock")) {
								RalberexAlarmUtils.addAlarm(context, alarmManager, AlarmReceiver.class, ralberex, false, true);

							} else {
								RalberexAlarmUtils.addAlarm(context, alarmManager, AlarmReceiver.class, ralberex, false, false);

							}

							break;

						default:
							break;
						}
					}
				}
			}

		});
		return ralberexAlarms;

	}

}
