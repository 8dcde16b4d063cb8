/*
 * Runs the app's single analytics session: it stores a session id in preferences, writes session
 * and named events into the analytics database, and drives a repeating dispatch timer. Each tick
 * closes the current session-completed event, and the 5006 result calls onSessionClosed. That
 * records a fresh completed event and, unless QuadaVanCore is paused, sets paused and starts an
 * EventDispatcher end-time update. When that dispatcher reports completion, paused is cleared and
 * the timer restarts. Event writes are skipped while no session is active.
 */
package com.quadavan.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVanCore;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DateUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SessionEventTracker extends BaseEventTracker {

	private static SessionEventTracker instance = null;

	private Timer dispatchTimer = null;

	/**
	 * Launch options from the last session start, reused as the event-name slot of session event
	 * parameters.
	 */
	protected String launchOptions = "";

	/**
	 * Clears the pause flag set in onSessionClosed and restarts ticking, so timing resumes only
	 * after a dispatch finishes.
	 */
	DispatchCompleteCallback dispatchCallback = new DispatchCompleteCallback() {

		@Override
		public void onDispatchComplete() {
			QuadaVanCore.getInstance().paused = false;
			startDispatchTimer();
		}
	};

	private String sessionEndId;
	private String appVersionName;
	private String appVersionCode;

	/**
	 * If the package lookup fails, both version fields stay null and are later copied into the
	 * core that way.
	 */
	SessionEventTracker(Context context) {
		super(context);
		try {
			appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			appVersionCode = String
					.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSessionClosed() {
		recordSessionCompleted();
		if (!QuadaVanCore.getInstance().paused) {
			QuadaVanCore.getInstance().paused = true;
			EventDispatcher dispatcher = new EventDispatcher(context, this.eventDb, dispatchCallback, null);
			dispatcher.startEndTimeUpdate();
		}
	}

	/**
	 * Created on first call and reused afterwards; later context arguments are ignored.
	 */
	public static SessionEventTracker getInstance(Context context) {
		if (instance == null) {

			instance = new SessionEventTracker(context);
		}
		return instance;
	}

	public void startSession(Bundle launchOpts) {

		handleSessionStart(launchOpts);
	}

	/**
	 * launchOpts must not be null. With a session already active, endSession clears the stored id
	 * first, so the recursive call takes the new-session branch exactly once.
	 */
	private void handleSessionStart(Bundle launchOpts) {
		if (!hasActiveSession()) {
			String sessionEventID = UUID.randomUUID().toString();
			AppPreferences.getInstance(context).putString2("Session_Event_ID", sessionEventID);

			if (launchOpts.containsKey("bkApplicationLaunchOptions")
					&& launchOpts.get("bkApplicationLaunchOptions") instanceof String) {
				launchOptions = launchOpts.getString("bkApplicationLaunchOptions");
			}
			QuadaVanCore.getInstance().clientId = appVersionName;
			QuadaVanCore.getInstance().sessionId = appVersionCode;

			recordEvent(BKProperties.BKEventType.BK_EVENT_SESSION, BKProperties.BKEventSubType.BK_EVENT_SESSION_STARTED.getValue(),
					buildEventParams(launchOptions), false);
			// Records the completed event right after the started one and keeps its id in
			// sessionEndId, which later timer ticks close.
			recordSessionCompleted();
		} else {
			endSession();
			handleSessionStart(launchOpts);
		}
	}

	private void dispatchTick() {
		closeSessionEvent();
	}

	private void recordSessionCompleted() {
		sessionEndId = recordEvent(BKProperties.BKEventType.BK_EVENT_SESSION, BKProperties.BKEventSubType.BK_EVENT_SESSION_COMPLETED.getValue(),
				buildEventParams(launchOptions), true);
	}

	private void closeSessionEvent() {
		if (!TextUtils.isEmpty(sessionEndId))
			closeEventById(sessionEndId);
	}

	/**
	 * Ids get a suffix by type, e.g. a page view becomes "<uuid>$p", while session events get
	 * none. Without an active session nothing is written and "" is returned, so callers must treat
	 * an empty id as no event.
	 */
	private String recordEvent(BKProperties.BKEventType eventType, int eventSubtype, Object[] eventParams, boolean complete) {
		String eventID = "";
		if (hasActiveSession()) {
			eventID = UUID.randomUUID().toString();
			if (eventType == BKProperties.BKEventType.BK_EVENT_CUSTOM)
				eventID = eventID + "$c";
			else if (eventType == BKProperties.BKEventType.BK_EVENT_PAGEVIEW)
				eventID = eventID + "$p";
			else if (eventType == BKProperties.BKEventType.BK_EVENT_IN_APP_PURCHASE)
				eventID = eventID + "$i";

			long time = DateUtils.getCurrentTimestamp();
			
			String sessionID = AppPreferences.getInstance(context).getString("Session_Event_ID", "");

			try {
				String params = EventParamsBuilder.buildParams(eventParams, AppPreferences.getInstance(context));

					eventDb.insertEventWithoutName(eventID, eventType.getValue(), eventSubtype, params, sessionID, time,
							complete, 5000, dbCallback);
			} catch (Exception e) {
				BKUtilLogger.showErrorLog("bk_test", " Exception: " + e.getMessage());
			}
		}
		return eventID;
	}

	/**
	 * Follows the same id and write rules as recordEvent, but also stores eventName with the
	 * event.
	 */
	public String trackEvent(String eventName, BKProperties.BKEventType eventType, int eventSubtype, Object[] eventParams, boolean complete) {

		String eventID = "";
		if (hasActiveSession()) {
			eventID = UUID.randomUUID().toString();
			if (eventType == BKProperties.BKEventType.BK_EVENT_CUSTOM)
				eventID = eventID + "$c";
			else if (eventType == BKProperties.BKEventType.BK_EVENT_PAGEVIEW)
				eventID = eventID + "$p";
			else if (eventType == BKProperties.BKEventType.BK_EVENT_IN_APP_PURCHASE)
				eventID = eventID + "$i";

			long time = DateUtils.getCurrentTimestamp();
			String sessionID = AppPreferences.getInstance(context).getString("Session_Event_ID", "");

			try {
				String params = null;

					params = EventParamsBuilder.buildParams(eventParams, AppPreferences.getInstance(context));
					eventDb.insertEventWithName(eventID, eventName, eventType.getValue(), eventSubtype, params, sessionID,
							time, complete, 5000, dbCallback);
			} catch (Exception e) {
				BKUtilLogger.showErrorLog("bk_test", " Exception: " + e.getMessage());
			}
		}
		return eventID;
	}

	/**
	 * Passes eventParams as the first argument and the built custom data to
	 * completeEventWithString under request 5004, which dbCallback ignores. Nothing happens
	 * without an active session.
	 */
	public void trackCustomData(String eventParams, Object[] customData) {
		if (!hasActiveSession())
			return;
		try {
			String params = EventParamsBuilder.buildParams(customData, AppPreferences.getInstance(context));
			eventDb.completeEventWithString(eventParams, params, 5004, dbCallback);
		} catch (Exception e) {
			BKUtilLogger.showErrorLog("bk_test", " Error: " + e.getMessage());
		}
	}

	public void closeEvents(String eventName, int optionType) {
		// Option 0 ends every event with the name. Options 1 and 2 first select the earliest or
		// latest one, and dbCallback ends it under 5007. Other values do nothing.
		switch (optionType) {
		case 0:
			eventDb.endEventsByName(eventName, 5009, dbCallback);
			break;
		case 1:
			eventDb.selectEarliestEventByName(eventName, 5007, dbCallback);
			break;
		case 2:
			eventDb.selectLatestEventByName(eventName, 5007, dbCallback);
			break;
		default:
			break;
		}

	}

	public void endSession() {
		if (!hasActiveSession())
			return;

		// Request 5 has no case in dbCallback, so its result is ignored. The timer is then stopped
		// and the stored id cleared, which turns later tracking calls into no-ops until a new
		// start.
		eventDb.endOpenSessionEvents(5, dbCallback);

		stopDispatchTimer();
		
		AppPreferences.getInstance(context).putString2("Session_Event_ID", "");
	}

	/**
	 * Makes the same database call as closeEventById, but request 5005 falls to dbCallback's
	 * default case, so no session-closed handling follows.
	 */
	public void dispatchEventById(String eventID) {
		if (!TextUtils.isEmpty(eventID)) {
			eventDb.endSessionEventById(eventID, 5005, dbCallback);
		}
	}

	public void closeEventById(String eventID) {
		if (!TextUtils.isEmpty(eventID)) {
			eventDb.endSessionEventById(eventID, 5006, dbCallback);
		}
	}

	public void setDispatchInterval(long time) {

		// Clamps the interval to 10–120 seconds: 5000 becomes 10000, 200000 becomes 120000 and
		// 60000 stays. The value takes effect at the next startDispatchTimer.
		if (time <= 10000)
			time = 10000;
		else if (time > 120000)
			time = 120000;
		AppPreferences.getInstance(context).putLong2("Dispatch_Event_Time", time);

	}

	public void startDispatchTimer() {
		BKUtilLogger.showErrorLog("bk_test",
				" bk timer startDispatchTimer run ::::// " + QuadaVanCore.getInstance().paused);
		// A cancelled Timer cannot be rescheduled, so a fresh one is created each time; cancelling
		// the old one first keeps only one timer ticking. The first tick waits a full interval.
		if (dispatchTimer != null) {
			dispatchTimer.cancel();
		}
		dispatchTimer = new Timer();
		dispatchTimer.scheduleAtFixedRate(new DispatchTask(), getDispatchInterval(), getDispatchInterval());
	}

	public void stopDispatchTimer() {
		if (dispatchTimer != null) {
			dispatchTimer.cancel();
			BKUtilLogger.showErrorLog("bk_test", "stop timer called");
		}
	}

	protected class DispatchTask extends TimerTask {

		@Override
		public void run() {
			dispatchTick();
		}
	}

	/**
	 * Only logs while the core's configLoaded flag is set. Otherwise a background thread polls the
	 * paused flag every 500 ms, so a running end-time update finishes before all events are
	 * dispatched, and the caller is not blocked.
	 */
	public void getAllEvents(final BKDispatchCallback callback, final boolean dispatchOneByOne) {

		if (QuadaVanCore.getInstance().configLoaded) {
			BKUtilLogger.showInfoLog("bk_test", "getAllEvents dispatchAllInProgress : true");
		} else {
			Runnable r = new Runnable() {

				@Override
				public void run() {

					while (QuadaVanCore.getInstance().paused) {
						SystemClock.sleep(500);
						BKUtilLogger.showInfoLog("bk_test", "getAllEvents isEventsDispatchInProgress : true");
					}
					EventDispatcher dispatcher = new EventDispatcher(context, eventDb, dispatchCallback, callback);
					dispatcher.dispatchAll(dispatchOneByOne);

				}
			};
			Thread waitingTask = new Thread(r, "WaitingTask_getAllEvents");
			waitingTask.start();
		}
	}



}
