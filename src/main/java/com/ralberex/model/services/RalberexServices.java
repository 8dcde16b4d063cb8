/*
 * Base service that holds a cloud adapter and two database adapters, turns server JSON replies
 * into result codes and message text, and reschedules device alarms from the local Alarm table.
 * Response parsing flows from parseMessagesResp or parseMessageResponse into parseFailureResponse
 * whenever the status is not one they recognise, and parseFailureResponse may broadcast a
 * session-expiry intent. Alarm work runs a window query on the Alarm table, then for each alarm
 * row queries its AlarmUser rows before handing the built alarm to RalberexAlarmUtils. Every JSON
 * helper swallows its exceptions and falls back to an empty string or zero.
 */
package com.ralberex.model.services;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.ralberex.RalberexConstants;
import com.ralberex.model.CloudAdapter;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * @class RalberexServices This class is base class for all services.
 */
public class RalberexServices implements CloudConstants, RalberexConstants, DatabaseConstants {

	protected CloudAdapter cloudAdapter = null;
	/**
	 * Opened on the "Ralberex" database with the RALBEREX_TABLES set; used by both alarm methods.
	 */
	protected DatabaseAdapter mDBAdapter;// For Ralberex database
	protected DatabaseAdapter mCountryDBAdapter;// For Country database
	/**
	 * Kept so the parsing and alarm methods can write preferences, send broadcasts and reach the
	 * AlarmManager after construction.
	 */
	private Context context = null;

	/**
	 * resultCode carries the codes chosen in parseMessagesResp; data is either a message string or
	 * the raw JSON object.
	 */
	public interface IServiceCallBack {
		public void jobDone(byte resultCode, Object data);
	}

	/**
	 * Same contract as IServiceCallBack plus an id string identifying the asynchronous task.
	 */
	public interface IServiceCallBackForComment {
		public void jobDone(byte resultCode, Object data, String asyncTaskId);
	}

	public RalberexServices(Context cntx) {

		this.context = cntx;
		cloudAdapter = new CloudAdapter(cntx);
		// Both adapters use schema version 6 and differ in name, table set and the final flag.
		mDBAdapter = new DatabaseAdapter(cntx, "Ralberex", 6, RALBEREX_TABLES, false);
		mCountryDBAdapter = new DatabaseAdapter(cntx, "ralberex_country_database.db", 6, COUNTRY_DATABASE_TABLES, true);

	}

	/**
	 * Returns "" when the object is null, the key is absent or reading it throws JSONException, so
	 * callers never get null.
	 */
	public String getValue(JSONObject jObj, String key) {
		String value = "";
		if (jObj != null) {
			try {
				if (jObj.has(key)) {
					value = jObj.getString(key);
					if (TextUtils.isEmpty(value)) {
						value = "";
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return (value);
	}

	/**
	 * Returns 0 when the object is null, the key is absent or the value cannot be read as an int,
	 * so a stored 0 and a missing key look the same.
	 */
	public int getIntegerValue(JSONObject jObj, String key) {
		int value = 0;
		if (jObj != null) {
			try {
				if (jObj.has(key)) {
					value = jObj.getInt(key);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Maps the status string, ignoring case, to a result code: success gives 100 with the message,
	 * deleted gives 102 with the whole JSON object, full gives 103 with the message, and anything
	 * else gives 101 with the failure text.
	 */
	protected void parseMessagesResp(JSONObject jObj, IServiceCallBack callBack) {
		try {
			String status = jObj.getString("status");
			if (status.equalsIgnoreCase("success")) {
				String message = jObj.getString("message");
				if (callBack != null)
					callBack.jobDone((byte) 100, message);
			} else if (status.equalsIgnoreCase("deleted")) {

				if (callBack != null)
					callBack.jobDone((byte) 102, jObj);
			} else if (status.equalsIgnoreCase("full")) {
				String message = jObj.getString("message");
				if (callBack != null)
					callBack.jobDone((byte) 103, message);
			} else {
				String message = parseFailureResponse(jObj);
				if (callBack != null)
					callBack.jobDone((byte) 101, message);
			}
		} catch (JSONException e) {
			// If status or message is missing, the JSONException lands here and the callback is
			// never invoked, so callers must not rely on always hearing back.
			e.printStackTrace();
		}
	}

	/**************************************************************************************************************************************************************
	 * In this method, we will parse the server response in JSON format and return its message.
	 *************************************************************************************************************************************************************/
	protected String parseMessageResponse(JSONObject jObj) {

		// Stays "" when any exception occurs, including a missing status or message key.
		String message = "";

		try {

			String status = jObj.getString("status");
			if (status.equalsIgnoreCase("success")) {
				message=jObj.getString("message");
			} else if (status.equalsIgnoreCase("deleted")) {
				// Unlike parseMessagesResp, a deleted status yields the message text rather than
				// the JSON object.
				message=jObj.getString("message");
			} else {
				message = parseFailureResponse(jObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;

	}

	/*****************************************************************************************************************************************************************
	 * In this method, we will collect the error messages of the response; on session expiry they are stored in sharedpreferences and broadcast.
	 ****************************************************************************************************************************************************************/

	public String parseFailureResponse(JSONObject jObj) {
		// Built by concatenating the error array with no separator, so ["A","B"] becomes "AB".
		String message = "";
		try {

			JSONArray errorArray = null;
			if (jObj.has("error"))
				errorArray = jObj.getJSONArray("error");

			if (errorArray != null)
				for (int i = 0; i < errorArray.length(); i++)
					message = message + errorArray.get(i).toString();

			// Session expiry is only triggered by the exact value yes, compared ignoring case; the
			// combined error text is both saved under the "message" preference key and sent as an
			// intent extra.
			if (jObj.has("session_expire") && jObj.getString("session_expire").equalsIgnoreCase("yes")) {
				Intent sessionIntent = new Intent("com.ralberex.session.expire");
				SharedPreferencesUtils.writeString(context, "message", message);
				sessionIntent.putExtra("message", message);
				if (jObj.has("force_update")) {
					String checkUpdate = jObj.getString("force_update");
					// force_update is stored and forwarded only when it says yes; any other value
					// leaves the intent without that extra.
					if (checkUpdate.equalsIgnoreCase("yes")) {
						SharedPreferencesUtils.writeString(context, "force_update", checkUpdate);
						sessionIntent.putExtra("force_update", checkUpdate);
					}

				}
				context.sendBroadcast(sessionIntent);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, even after error text was collected, discards it and returns "".
			message = "";
		}
		return message;

	}

	private void cancelNextAlarms() {
		try {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The template's two markers are filled with the next-day timestamp and the current
			// time in epoch seconds, selecting alarms whose nextAlarmDate falls after now and no
			// later than that timestamp.
			String getAllAlarmsQuery = RalberexStringUtils.getString("select * from Alarm WHERE nextAlarmDate<=~ and nextAlarmDate>- ORDER BY alarmDate ASC", "" + RalberexAlarmUtils.getNextDayTimeStamp(), ""
					+ System.currentTimeMillis() / 1000);
			mDBAdapter.getData(getAllAlarmsQuery, new DatabaseAdapter.OperationComplete() {

				@Override
				public void taskComplete(ArrayList<HashMap<String, String>> _rows, byte resultCode) {
					if (_rows != null) {
						LogUtils.infoMsg("Rows count " + _rows.size());
						for (int index = 0; index < _rows.size(); index++) {
							// The row's id column must parse as an int; it is the key passed to
							// cancelAlarm for each matched alarm.
							int id = Integer.parseInt(_rows.get(index).get("id"));
							RalberexAlarmUtils.cancelAlarm(context, alarmManager, com.ralberex.app.alarm.AlarmReceiver.class, id);
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scheduleNextDayCuckuus() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Uses the same time window as cancelNextAlarms, so both methods act on the same set of
		// upcoming alarms.
		String getAllAlarmsQuery = RalberexStringUtils.getString("select * from Alarm WHERE nextAlarmDate<=~ and nextAlarmDate>- ORDER BY alarmDate ASC", "" + RalberexAlarmUtils.getNextDayTimeStamp(), ""
				+ System.currentTimeMillis() / 1000);
		mDBAdapter.getData(getAllAlarmsQuery, new DatabaseAdapter.OperationComplete() {

			@Override
			public void taskComplete(ArrayList<HashMap<String, String>> _rows, byte resultCode) {
				if (_rows != null) {
					// Re-sorts the rows by nextAlarmDate, overriding the query's alarmDate
					// ordering before alarms are built.
					Collections.sort(_rows, new SortAlarmComparator());
					LogUtils.infoMsg("Rows count " + _rows.size());
					for (int index = 0; index < _rows.size(); index++) {
						HashMap<String, String> row = _rows.get(index);
						int id = Integer.parseInt(row.get("id"));
						String alarmId = row.get("alarmId");
						String alarmname = row.get("alarmname");
						String description = row.get("description");
						String doodleid = row.get("doodleid");
						String ringtoneid = row.get("ringtoneid");
						String category = row.get("category");
						String alarmDate = row.get("alarmDate");
						String nextAlarmDate = row.get("nextAlarmDate");
						String frequency = row.get("frequeny");
						String snoozeIntervals = row.get("snoozeinterval");
						String noOfPeople = row.get("noOfPeople");
						String noOfPeopleJoined = row.get("noOfPeopleJoined");
						String privacy = row.get("privacy");
						String url = row.get("url");
						String thumbnialPath = row.get("thumbnialPath");
						String status = row.get("status");
						String createdBy = row.get("createdBy");
						String isSurprise = row.get("isSurprise");
						String contentType = row.get("contenttype");
						String contentText = row.get("contenttext");
						String alarmContentId = row.get("alarm_content_id");
						String surpriseName = row.get("surprisename");
						String surpriseDesc = row.get("surprisedesc");
						String videoPath = row.get("videoPath");
						String timeZone = row.get("timezone");
						String actualDate = row.get("actualdate");
						// The id parsed from the row is passed into the constructor; alarmDate and
						// nextAlarmDate are set again below through their setters.
						final RalberexAlarm alarm = new RalberexAlarm(alarmId, ringtoneid, doodleid, category, alarmname, description, alarmDate, nextAlarmDate,
								frequency, snoozeIntervals, noOfPeople, noOfPeopleJoined, privacy, url, thumbnialPath, status, createdBy, id, contentType,
								contentText, isSurprise, surpriseName, surpriseDesc, videoPath, timeZone, actualDate);
						alarm.setAlarmContentId(alarmContentId);
						alarm.setAlarmDate(alarmDate);
						alarm.setNextAlarmDate(nextAlarmDate);
						String selectedDays = row.get("selectedDays");
						alarm.setSelectedDays(selectedDays);
						// The alarmId is escaped with sqlEscapeString before being joined into the
						// SQL, so quotes in the id cannot break the statement.
						String getAlarmUsertsQuery = "select * from " + "AlarmUser" + " where " + "alarmId" + " ="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(alarmId));
						// Each alarm gets its own nested query, and scheduling for that alarm
						// happens only inside this callback once its users are known.
						mDBAdapter.getData(getAlarmUsertsQuery, new DatabaseAdapter.OperationComplete() {

							@Override
							public void taskComplete(ArrayList<HashMap<String, String>> _rows, byte resultCode) {
								if (_rows != null) {
									ArrayList<RalberexUser> alarmUsersList = new ArrayList<RalberexUser>();
									for (int index = 0; index < _rows.size(); index++) {
										RalberexUser ralberexUser = new RalberexUser();
										ralberexUser.setUserName(_rows.get(index).get("userName"));
										ralberexUser.setId(_rows.get(index).get("userId"));
										ralberexUser.setIsCreator(_rows.get(index).get("isCreator"));
										ralberexUser.setImageThumbPath(_rows.get(index).get("imagePath"));
										ralberexUser.setIsShyBird(_rows.get(index).get("isShyBird"));
										ralberexUser.setGender(_rows.get(index).get("gender"));
										ralberexUser.setStatus(_rows.get(index).get("status"));
										ralberexUser.setNotificationStatus(_rows.get(index).get("notifications"));
										ralberexUser.setSpecialProfile(_rows.get(index).get("specialprofile"));
										alarmUsersList.add(ralberexUser);
									}
									// The group user list is set only when the user query returns
									// rows; otherwise the alarm keeps whatever list it had.
									alarm.setGroupUsersList(alarmUsersList);

								}
								// Scheduling runs even when the user query returned null; the
								// boolean flag is true only when the alarm's timezone equals
								// "lock", ignoring case.
								if (alarm.getTimeZone().equalsIgnoreCase("lock")) {
									RalberexAlarmUtils.addOrCancelAlarm(context, alarmManager, com.ralberex.app.alarm.AlarmReceiver.class, alarm, true);
								} else {
									RalberexAlarmUtils.addOrCancelAlarm(context, alarmManager, com.ralberex.app.alarm.AlarmReceiver.class, alarm, false);
								}
							}
						});
					}

				}

			}
		});

	}

	/**
	 * Orders rows by the nextAlarmDate text, ignoring case.
	 */
	public class SortAlarmComparator implements Comparator<HashMap<String, String>> {
		public int compare(HashMap<String, String> alarmFirstDuration, HashMap<String, String> alarmSecondDuration) {
			String firstDate = alarmFirstDuration.get("nextAlarmDate");
			String secondDate = alarmSecondDuration.get("nextAlarmDate");
			// The comparison is lexical, which matches numeric order for same-length digit strings
			// such as "1700000100" before "1700000200".
			return firstDate.compareToIgnoreCase(secondDate);

		}
	}
}
