/*
 * Holds the SDK's shared state in one lazily created instance and, when the class loads, installs
 * callbacks into the networking, logging and push modules. Static helpers set the API and events
 * endpoints from stored preferences or launch data, build the user agent, and turn event requests
 * into tracked events. createEvent checks the subtype, passes named custom events to the live rule
 * engine through a database lookup, then buildEvent builds the payload and hands it to the session
 * tracker. Page views are chained through lastPageEventId and currentPage, so each new page view
 * first dispatches the previous one. fetchFieldValues blocks its caller until the database
 * callback has run.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.ads.pojos.AdViewEntry;
import com.quadavan.analytics.SessionEventTracker;
import com.quadavan.apirequests.ApiEndpoints;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.core.log.SdkLogger;
import com.quadavan.core.network.NetworkSettings;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.operations.AnalyticsDbOperations;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.push.PushCallback;
import com.quadavan.push.PushSettings;
import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.EventPayloadUtils;
import com.quadavan.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class QuadaVanCore {
	public boolean enabled = true;
	private static QuadaVanCore instance;
	public String clientId;
	public String sessionId;
	public BKUIPrefComponents uiPrefComponents;

	public boolean initialized = false;

	/**
	 * Name of the page reached by the last page view; buildEvent copies it into a page view's
	 * pageFrom and replaces it with that event's pageTo once the event is tracked.
	 */
	public String currentPage = "Launch";

	public com.quadavan.ruleengine.RuleEngine liveRules;

	public ArrayList<String> eventNames = new ArrayList<String>();

	public boolean ready = false;

	public BKActivityCallback activityCallback;

	public BKBannerAdCallback bannerAdCallback;

	public Map<String, ArrayList<BKBannerPagerView>> bannerPagerViews = new HashMap<String, ArrayList<BKBannerPagerView>>();

	public Map<String, BKBannerPagerView> bannerPagers = new HashMap<String, BKBannerPagerView>();

	public List<AdViewEntry> activityList = new ArrayList<AdViewEntry>();
	public String pageName;
	public boolean paused = false;

	public boolean sdkStarted = false;

	public boolean fetched = false;

	public Set<String> trackedKeys = new HashSet<String>();

	public ArrayList<String> queuedEvents = new ArrayList<String>();
	public String userId = "";

	public boolean configLoaded = false;
	private QuadaVanCore() {
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object, whose
	 * public fields serve as the SDK's shared state.
	 */
	public static QuadaVanCore getInstance() {
		if (instance == null) {
			instance = new QuadaVanCore();
		}
		return instance;
	}

	static {
		// Runs once at class load, before any instance exists, so the provider reads userAgent
		// through getInstance() at call time; it returns null until initUserAgent has succeeded.
		NetworkSettings.userAgentProvider = new NetworkSettings.UserAgentProvider() {
			@Override
			public String getUserAgent() {
				return getInstance().userAgent;
			}
		};

		SdkLogger.logProvider = new SdkLogger.LogProvider() {

			// Cached after the first lookup that has a context; until then each call recomputes
			// the tag.
			private String appLabel;

			@Override
			public boolean isDebugEnabled() {
				return false;
			}

			@Override
			public String getLogTag() {
				String logTag = null;
				Context context = getContext();
				if (appLabel == null && context != null) {
					appLabel = context.getApplicationInfo()
							.loadLabel(context.getPackageManager()).toString();
				}
				if (appLabel != null) {
					logTag = appLabel;
				} else {
					// With no context, and so no label, the process id is used so that log lines
					// still carry a tag.
					logTag = String.valueOf(android.os.Process.myPid());
				}
				return logTag;
			}
		};

		PushSettings.pushCallback = new PushCallback() {
			@Override
			public void handlePushString(Context context,
					String jsonBundleString) {
				// Both push entry points forward to the QuadaVan instance, which handles either
				// the JSON string or the Bundle form.
				QuadaVan.getBKInstance().handlePushNotification(context,
						jsonBundleString);
			}

			@Override
			public void handlePushBundle(Context context, Bundle bundle) {
				QuadaVan.getBKInstance().handlePushNotification(context,
						bundle);
			}

			@Override
			public int getSmallIconResId(Bundle data) {
				// Returns Integer.MIN_VALUE when the device is below API 21 or the bundle has no
				// icon id, so callers must check for that value before using it as a resource id.
				int smallIcon = Integer.MIN_VALUE;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					if (data.containsKey("lollipopNotificationSmallIcon")) {
						smallIcon = data.getInt("lollipopNotificationSmallIcon");
					}
				}
				return smallIcon;
			}

			@Override
			public int getSmallIconColor(Bundle data) {
				// Same Integer.MIN_VALUE default as the icon, but with no API level check.
				int smallIconColor = Integer.MIN_VALUE;
				if (data.containsKey("notificationSmallIconBgColor")) {
					smallIconColor = data.getInt("notificationSmallIconBgColor");
				}
				return smallIconColor;
			}

			@Override
			public String getSessionId(Context context) {
				// An empty string comes back when no session id has been stored yet.
				return AppPreferences.getInstance(context).getString("Session_Event_ID", "");
			}
		};
	}

	/**
	 * Id of the most recent page view event, kept so the next page view can dispatch it before its
	 * own event is tracked.
	 */
	private static String lastPageEventId;

	public String userAgent = null;

	/**
	 * Example: package "com.example.app", label "Demo", versionName "1.2" and versionCode 12 give
	 * "com.example.app/Demo/1.2[12] " followed by the http.agent system property. If the package
	 * lookup throws, userAgent keeps its previous value, which is null on first use.
	 */
	public static void initUserAgent(Context context) {
		StringBuilder sb = new StringBuilder();
		ApplicationInfo ai = context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);

			CharSequence appName = ai.loadLabel(pm);
			sb.append(context.getPackageName()).append('/').append(appName)
					.append('/').append(pi.versionName).append('[')
					.append(pi.versionCode).append(']').append(' ')
					.append(System.getProperty("http.agent"));
			getInstance().userAgent = sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A stored value always wins, so each endpoint is decided on first run and saved; later launch
	 * data cannot change it. With nothing stored, data must be non-null, because its keys are read
	 * to override the default. A blank "api" is rejected after trimming, while "events" is
	 * rejected only when empty, so a whitespace-only events value is accepted.
	 */
	public static void configureEndpoints(Context context, Bundle data) {
		AppPreferences appPreferences = AppPreferences.getInstance(context);
		if (appPreferences.contains("endPointApi")) {
				ApiEndpoints.apiEndpoint = appPreferences.getString(
						"endPointApi",
						ApiEndpoints.getFallbackApiEndpoint());
		} else {
			ApiEndpoints.apiEndpoint = ApiEndpoints.getDefaultApiEndpoint();
				if (data.containsKey("api")) {
					String apiEndpoint = data.getString("api");
					if (null != apiEndpoint && !apiEndpoint.trim().equals("")) {
						ApiEndpoints.apiEndpoint = apiEndpoint;
					}
				}
			AppPreferences.getInstance(context).putString2("endPointApi",
					ApiEndpoints.apiEndpoint);
		}

		if (appPreferences.contains("endPointEvents")) {
				ApiEndpoints.eventsEndpoint = appPreferences.getString(
						"endPointEvents",
						ApiEndpoints.getFallbackEventsEndpoint());
		} else {
			ApiEndpoints.eventsEndpoint = ApiEndpoints.getDefaultEventsEndpoint();
				if (data.containsKey("events")) {

					String eventsEndpoint = data
							.getString("events");

					if (null != eventsEndpoint && !eventsEndpoint.equals("")) {
						ApiEndpoints.eventsEndpoint = eventsEndpoint;
					}
				}
			AppPreferences.getInstance(context).putString2(
					"endPointEvents",
					ApiEndpoints.eventsEndpoint);
		}
	}

	/**
	 * Waits on a one-count latch until selectFieldValues calls back. The callback counts down
	 * whatever the result, so an empty or null result returns an empty map. Example: rows (name,
	 * type 1, "A") and (city, type 3, "X") give {name=A, others={city=X}}. If the wait is
	 * interrupted, the map is returned as filled so far.
	 */
	public Map<String, Object> fetchFieldValues(Context context, Set<String> fieldKeys) {
		final DatabaseOperations databaseOperations = new DatabaseOperations(context);
		final CountDownLatch latch = new CountDownLatch(1);
		final Map<String, Object> fieldValueMap = new HashMap<String, Object>();
		databaseOperations.selectFieldValues(userId, fieldKeys, -1, new ResultCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> result, byte errorType, int totalCount) {
				if (null != result && result.size() > 0) {
					Map<String, Object> othersMap = new HashMap<String, Object>();
					for (ContentValues keyValue : result) {
						Integer fieldType = keyValue.getAsInteger("fieldType");
						String fieldKey = keyValue.getAsString("fieldKey");
						Object fieldValue = keyValue.get("fieldValue");

						// field type 3 marks values grouped under "others"
						if (fieldType == 3) {
							othersMap.put(fieldKey, fieldValue);
						} else {
							fieldValueMap.put(fieldKey, fieldValue);
						}

					}

					// The "others" key is added only when at least one type 3 row was seen, so
					// callers cannot count on it being present.
					if (othersMap.size() > 0) {
						fieldValueMap.put("others", othersMap);
					}
				}
				latch.countDown();
			}
		});

		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return fieldValueMap;
	}

	/**
	 * Session events are refused and return "". For a page view, the previous page view is
	 * dispatched first, then the given eventData is changed in place to add pageFrom. Example:
	 * with currentPage "Launch" and pageTo "Cart", the event carries pageFrom "Launch", and after
	 * tracking currentPage becomes "Cart". A payload build failure returns "" without tracking
	 * anything, and leaves lastPageEventId and currentPage unchanged.
	 */
	public static String buildEvent(String eventName,
									 BKProperties.BKEventType eventType, int eventSubType,
									 HashMap<String, Object> eventData, boolean isSynchronous) {
		String sId = "";
		if (eventType == BKProperties.BKEventType.BK_EVENT_SESSION) {
			BKUtilLogger.showErrorLog("bk",
					"Cannot create event for this event type");
		} else {

			String pageTo = null;
			if (eventType == BKProperties.BKEventType.BK_EVENT_PAGEVIEW) {
				if (!TextUtils.isEmpty(lastPageEventId)) {
					// The earlier page view goes out before the new one is tracked, so page views
					// are sent in the order the pages were visited.
					sendEvent(lastPageEventId);
				}
				// With null eventData no pageFrom is recorded and pageTo stays null, so
				// currentPage is left unchanged.
				if (eventData != null) {
					eventData.put("pageFrom", getInstance().currentPage);
				}
				if (eventData != null && eventData.containsKey("pageTo")
						&& eventData.get("pageTo") != null) {
					pageTo = eventData.get("pageTo").toString();
				}
			}
			boolean error = false;
			Object[] payloadObjectArray = null;
			try {
				payloadObjectArray = EventPayloadUtils.buildPayloadArray(eventData, eventType);
			} catch (BkException e) {
				BKUtilLogger.showErrorLog("bk", e.getMessage());
				error = true;
			} catch (Exception ex) {
				BKUtilLogger.showErrorLog("bk",
						ex.getMessage() == null ? "exception msg =====" : ex.getMessage());
				error = true;
			}
			if (error) {
				sId = "";
			} else {
				// The returned id identifies the event for a later sendEvent; for page views it
				// becomes lastPageEventId.
				sId = SessionEventTracker.getInstance(getContext()).trackEvent(eventName, eventType,
						eventSubType, payloadObjectArray, isSynchronous);
				if (eventType == BKProperties.BKEventType.BK_EVENT_PAGEVIEW) {
					lastPageEventId = sId;
					if (pageTo != null) {
						getInstance().currentPage = pageTo;
						BKUtilLogger.devV("pageview currentPage updated:" + pageTo);
					} else {
						BKUtilLogger.devV("pageview invalid data, currentPage is null");
					}
				}
			}
		}
		return sId;
	}

	/**
	 * Dispatches an already tracked event by the id that buildEvent returned.
	 */
	public static void sendEvent(String event) {
		SessionEventTracker.getInstance(getContext()).dispatchEventById(event);
	}

	/**
	 * Subtypes below zero are refused and return ""; zero is accepted. Only custom events with a
	 * non-empty name reach the rule engine, and only once liveRules is set. The event is built and
	 * tracked whether or not the rules ran.
	 */
	public static String createEvent(String eventName, BKProperties.BKEventType eventType, int subEventType, HashMap<String, Object> eventData, boolean isSynchronous) {
		String sid = "";
		if (subEventType >= 0) {
			if (eventType == BKProperties.BKEventType.BK_EVENT_CUSTOM && !TextUtils.isEmpty(eventName)) {
				BKUtilLogger.showDebugLog("bk_test", "createEvent before processEvent");
				RuleEngine liveRules = getInstance().liveRules;
				if (liveRules != null) {
					processLiveRules(eventName, eventType, subEventType, eventData, liveRules);
				} else {
					BKUtilLogger.showErrorLog("bk_test", "BK not yet initialized, live rules might not capture this event." + eventName);
				}
				BKUtilLogger.showDebugLog("bk_test", "createEvent after processEvent");
			}
			sid = buildEvent(eventName, eventType, subEventType, eventData, isSynchronous);

		} else {
			BKUtilLogger.showErrorLog("bk", "Provide subEvent number greater than 0");
		}

		return sid;
	}

	/**
	 * The subtype stored for this event name, taken from the first row returned, replaces the one
	 * passed in. Example: name "purchase", passed subtype 0, stored subtype 5 and data {amount=10}
	 * produce {"type":<type value>,"subtype":5,"params":{"amount":10}}. On a database error the
	 * rule engine never sees the event.
	 */
	private static void processLiveRules(final String eventName, final BKProperties.BKEventType eventType,
										 final int subEventType, final HashMap<String, Object> eventData, final RuleEngine liveRules) {
		AnalyticsDbOperations dbOperations = new AnalyticsDbOperations(getContext());
		dbOperations.selectEventSubTypeByName(eventName, -1, new ResultCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> result, byte errorType,
								 int totalCount) {
				if (errorType != 0) {
					BKUtilLogger.showDebugLog("bk", "fetchEventSubtype: error response from DB for event name:" + eventName);
				} else {
					int eventSubType = subEventType;
					if (null != result && result.size() != 0) {
						Integer eSubtype = result.get(0).getAsInteger("eventSubType");
						if (eSubtype != null) {
							eventSubType = eSubtype;
						}
					}

					JSONObject eventDataJson = new JSONObject();
					try {
						eventDataJson.put("type", eventType.getValue());
						eventDataJson.put("subtype", eventSubType);
						JSONObject jsonObject = new JSONObject();
						if (eventData != null) {
							for (String key : eventData.keySet()) {
								jsonObject.put(key, eventData.get(key));
							}
						}
						eventDataJson.put("params", jsonObject);
						liveRules.processEvent(eventDataJson.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Passes a null name, so such events skip the rule engine in createEvent and go straight to
	 * buildEvent.
	 */
	public static String createNamelessEvent(BKProperties.BKEventType eventType, int subEventType, HashMap<String, Object> eventData, boolean isSynchronous) {
		return createEvent(null, eventType, subEventType, eventData, isSynchronous);
	}

	/**
	 * Every static helper that tracks events depends on the QuadaVan instance having its context
	 * set.
	 */
	private static Context getContext() {
		return QuadaVan.getBKInstance().context;
	}


	// Push Notifications

	public void handlePush(Context context, Bundle data, boolean fromService) {
		PushSettings.dispatch(context, data, fromService);
	}

	/**
	 * Reads the whole asset into memory, and the finally block closes both streams even when the
	 * copy fails. The bytes are decoded with the platform default charset. A missing asset throws
	 * IOException; content that is not a JSON object throws JSONException.
	 */
	public static JSONObject loadConfigJson(Context context) throws IOException, JSONException {
		InputStream jsonStream = context.getAssets().open("UpshotConfig.json");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			FileUtils.copyStream(jsonStream, baos);
		} finally {
			baos.close();
			jsonStream.close();
		}
		return new JSONObject(new String(baos.toByteArray()));
	}
}
