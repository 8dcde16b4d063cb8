/*
 * Shared base for the analytics trackers. It opens the analytics event database, reads session and
 * dispatch settings from AppPreferences, and builds the six standard device parameters attached to
 * events. It also routes asynchronous database results by request id. Subclasses supply
 * onSessionClosed, which runs when a request tagged 5006 completes.
 */
package com.quadavan.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.database.operations.AnalyticsDbOperations;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseEventTracker implements BKProperties, SchemaDefinitions {

	protected Context context = null;

	protected AnalyticsDbOperations eventDb = null;

	private AppPreferences prefs = null;

	public BaseEventTracker(Context c) {
		// If creating AnalyticsDbOperations throws, the error is only printed and eventDb stays
		// null for the life of the tracker.
		context = c;
		try {
			eventDb = new AnalyticsDbOperations(context);

		} catch (Exception e) {
			e.printStackTrace();
		}

		prefs = AppPreferences.getInstance(context);
	}

	/**
	 * Fills the slots as model, manufacturer, location, Android id, event name and a null sixth
	 * slot. A missing location or an empty name becomes JSONObject.NULL, so the JSON keys still
	 * appear.
	 */
	protected Object[] buildEventParams(String eventName) {
		Object[] params = new Object[6];
		try {
			String model = DeviceInfo.getModel();
			String manufacturer = DeviceInfo.getManufacturer();
			JSONObject location = null;
			String androidId = DeviceInfo.getAndroidId(context);
			String loc = prefs.getString("USER_Location", "");
			if (!TextUtils.isEmpty(loc)) {
				// The stored location is expected as at least four ';'-separated fields
				// (latitude;longitude;city;state), with an optional fifth field for country.
				String[] strLoc = loc.split(";");
				location = new JSONObject();
				location.put("latitude", strLoc[0]);
				location.put("longitude", strLoc[1]);
				location.put("city", strLoc[2]);
				location.put("state", strLoc[3]);

				if (strLoc.length > 4)
					location.put("country", strLoc[4]);
			}
			params[0] = model;
			params[1] = manufacturer;

			if (location != null)
				params[2] = location;
			else
				params[2] = JSONObject.NULL;

			params[3] = androidId;
			if (TextUtils.isEmpty(eventName))
				params[4] = JSONObject.NULL;
			else
				params[4] = eventName;
			params[5] = JSONObject.NULL;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params;
	}

	public boolean hasActiveSession() {
		// A session counts as active whenever a non-empty Session_Event_ID is stored.
		return prefs.getString("Session_Event_ID", "").length() > 0;
	}
	
	protected long getDispatchInterval() {
		// Milliseconds between dispatch ticks; 60000 until setDispatchInterval stores another
		// value.
		return prefs.getLong("Dispatch_Event_Time", 60000l);
	}

	protected abstract void onSessionClosed();


	
	ResultCallback dbCallback = new ResultCallback() {

		@Override
		public void onResult(ArrayList<ContentValues> results, byte status, int requestId) {
			switch (requestId) {
			// Ends the event whose id came back from a select. With several rows the last EventID
			// wins, and with no rows an empty id is passed on. The end request reuses this
			// callback under 5008.
			case 5007:
				BKUtilLogger.showDebugLog("bk_test", "OPT_AUTO_CLOSE_UPDATE : update events with end time data::" + results);
				String eventId = "";
				if (results != null) {
					for (ContentValues values : results) {
						eventId = values.getAsString("EventID");
					}
				}
				eventDb.endEventById(eventId, this, 5008);
				break;
			case 5008:
				BKUtilLogger.showInfoLog("bk_test", "OPT_AUTO_CLOSE_UPDATE : closed events with end time data");
				break;
			case 5009:
				BKUtilLogger.showInfoLog("bk_test", "closed all events");
				break;
			// Requests tagged 5006 come from closeEventById and finish by handing control to the
			// subclass.
			case 5006:
				onSessionClosed();
				break;

			default:
				break;
			}
		}

	};
}
