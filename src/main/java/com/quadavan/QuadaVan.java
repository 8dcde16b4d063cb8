/*
 * Public entry point of the SDK: a singleton that starts a session and then passes event,
 * location, user info, inbox, badge, ad, activity and push calls on to QuadaVanCore,
 * SessionEventTracker, AdManager, ActivityController and InboxDatabaseOperations. Initialization
 * has to come first. initialiseQuadaVan uses QuadaVanCore.fetched as an in-progress guard, stores
 * the context on this instance, clears pending badges and runs startSession. onAppStatusChecked, a
 * hook overridden from BaseSdkInitializer, then hands the app status result to AuthManager. Many
 * public methods return early unless isReady() holds, and several also need QuadaVanCore.enabled.
 * State shared across calls lives in QuadaVanCore's singleton fields and in the inherited context
 * and activityManager.
 */
package com.quadavan;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.activity.ads.AdManager;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.badges.BadgeMapper;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.analytics.SessionEventTracker;
import com.quadavan.apirequests.ApiConstants;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKBadgeAccessListener;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.core.util.JsonParser;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.operations.InboxDatabaseOperations;
import com.quadavan.inbox.BKInboxActivity;
import com.quadavan.location.LocationUpdater;
import com.quadavan.pushnotifications.PushNotificationHandler;
import com.quadavan.utils.ActivityUtils;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.EventPayloadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuadaVan extends BaseSdkInitializer {

    /**
     * Public key names that callers put in bundles and event payloads; the string values, not the
     * constant names, are what appear in the data.
     */
    public static final String BK_PERMISSIONS = "BK_Permissions";
    public static final String BK_BELOW_LOLLIPOP_NOTIFICATION_ICON = "belowLollipopNotificationSmallIcon";
    public static final String BK_LOLLIPOP_NOTIFICATION_ICON_BG_COLOR = "notificationSmallIconBgColor";
    public static final String BK_LOLLIPOP_NOTIFICATION_ICON = "lollipopNotificationSmallIcon";
    public static final String BK_HEATMAP_X = "heatmapX";
    public static final String BK_HEATMAP_Y = "heatmapY";
    /**
     * createEvent requires this key ("pageTo") in the data of pageViewNative and pageViewWeb
     * events and rejects the event without it.
     */
    public static final String BK_CURRENT_PAGE = "pageTo";

    /**
     * Key names for in-app purchase payload fields, given to callers so they build maps with the
     * expected keys.
     */
    public static final String BK_IAP_ITEM_ID = "itemId";
    public static final String BK_IAP_ITEM_CATEGORY = "itemCat";
    public static final String BK_IAP_ITEM_SUB_CATEGORY = "itemSubCat";
    public static final String BK_IAP_ITEM_PURCHASED_DATE = "itemPurchaseDate";
    public static final String BK_IAP_ITEM_PURCHASED_TOTAL = "itemPurchaseTotal";
    public static final String BK_IAP_ITEM_PURCHASED_STATE = "itemPurchaseState";
    public static final String BK_IAP_ITEM_PRICE = "itemPrice";
    public static final String BK_IAP_ITEM_QUANTITIY = "itemQuantitiy";
    public static final String BK_IAP_ITEM_CURRENCY = "itemCurrency";

    /**
     * Created eagerly; the private constructor leaves getBKInstance as the only way to reach it,
     * so fields such as authManager are shared by every caller.
     */
    private static final QuadaVan instance = new QuadaVan();
    /**
     * Created lazily in onAppStatusChecked and reused by later sessions; isBkAuthenticated treats
     * null as not authenticated.
     */
    private AuthManager authManager;

    private QuadaVan() {
    }

    /**
     * Validates the parameters, initializes the QuadaVan instance and starts authentication.
     *
     * @param context         the context
     * @param launchParamsMap the launch parameters
     * @param authListener    the authentication listener callback
     */
    public static void initialiseQuadaVan(Context context, Bundle launchParamsMap, BKAuthCallback authListener) {
        // All three arguments are required; the check runs before the fetched flag is touched, so
        // a rejected call does not block a later valid one.
        if (context == null || launchParamsMap == null || authListener == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        }

        QuadaVanCore libraryInstance = QuadaVanCore.getInstance();
        // fetched works as an in-progress flag: the first call sets it, and a second call made
        // while it is still set is rejected.
        if (libraryInstance.fetched) {
            BKUtilLogger.showErrorLog("bk", "authentication already in progress");
            return;
        } else {
            libraryInstance.fetched = true;
        }

        // The user agent and endpoints are configured before UserInfoManager and the session start
        // use them.
        QuadaVanCore.initUserAgent(context);

        QuadaVanCore.configureEndpoints(context, launchParamsMap);
        UserInfoManager userInfoManager = new UserInfoManager(context);
        userInfoManager.fetchAppUid();
        // When the launch options string equals the stored Session_Event_ID (for example both
        // "abc"), the session counts as already running; fetched is reset so a later call can
        // proceed, and nothing else is started.
        if (launchParamsMap.containsKey("bkApplicationLaunchOptions")) {
            String strSessionData = launchParamsMap.getString("bkApplicationLaunchOptions");
            String strSessionId = AppPreferences.getInstance(context).getString("Session_Event_ID", "");
            if (strSessionData != null && strSessionData.equals(strSessionId)) {
                BKUtilLogger.showErrorLog("bk_test", "Session already exists");
                libraryInstance.fetched = false;
                return;
            }
        }
        // The context is stored on the singleton before startSession because onAppStatusChecked
        // later builds AuthManager from this.context.
        QuadaVan quadaVan = QuadaVan.getBKInstance();
        quadaVan.initContext(context);
        clearPendingBadges(context);
        QuadaVan.getBKInstance().startSession(launchParamsMap, authListener, context);
    }

    /**
     * Marks every badge id stored under PendingBadges through updatePendingBadgeStatus, then
     * stores an empty set so the same ids are not handled again on the next start, and clears the
     * core's trackedKeys; an empty stored set makes the loop a no-op.
     */
    private static void clearPendingBadges(Context context) {
        Set<String> badges = AppPreferences.getInstance(context).getStringSetOrEmpty("PendingBadges");
        InboxDatabaseOperations operations = new InboxDatabaseOperations(context);
        for (String badge : badges) {
            operations.updatePendingBadgeStatus(badge);
        }
        AppPreferences.getInstance(context).putStringSet2("PendingBadges", Collections.<String>emptySet());

        QuadaVanCore.getInstance().trackedKeys.clear();
    }

    /**
     * Initializes QuadaVan with the appId and ownerId read from UpshotConfig.json.
     *
     * @param context      the context
     * @param authCallback the auth listener
     * @throws Exception the exception is thrown if appId and ownerId are empty.
     */
    public static void initialiseQuadaVan(Context context, BKAuthCallback authCallback) throws Exception {
        // appId and ownerId are both required, and a whitespace-only value counts as missing: "  "
        // trims to "" and leads to the exception below.
        JSONObject configJson = QuadaVanCore.loadConfigJson(context);
        boolean isAppIdAvailable = configJson.has("appId") && !configJson.getString("appId").trim().isEmpty();
        boolean isOwnerIdAvailable = configJson.has("ownerId") && !configJson.getString("ownerId").trim().isEmpty();
        if (!isAppIdAvailable || !isOwnerIdAvailable) {
            throw new Exception("QuadaVan:: appId and/or ownerId missing in UpshotConfig.json");
        }
        // Maps config keys onto the launch bundle keys the bundle-based overload reads: appId to
        // bkApplicationID, ownerId to bkApplicationOwnerID, location to bkFetchLocation, debugLogs
        // to bkDebugLogger.
        Bundle args = new Bundle();
        args.putString("bkApplicationID", configJson.getString("appId"));
        args.putString("bkApplicationOwnerID", configJson.getString("ownerId"));
        if (configJson.has("endPoints")) {
            // Only the api and events entries are copied from endPoints; any other key in that
            // object is ignored.
            JSONObject endpointsJson = configJson.optJSONObject("endPoints");
            if (endpointsJson.has("api")) {
                args.putString("api", endpointsJson.getString("api"));
            }
            if (endpointsJson.has("events")) {
                args.putString("events", endpointsJson.getString("events"));
            }
        }
        // If a value cannot be read as a boolean, getBoolean throws a JSONException, which leaves
        // through this method's throws clause before initialization starts.
        if (configJson.has("location")) {
            args.putBoolean("bkFetchLocation", configJson.getBoolean("location"));
        }
        if (configJson.has("debugLogs")) {
            args.putBoolean("bkDebugLogger", configJson.getBoolean("debugLogs"));
        }
        initialiseQuadaVan(context, args, authCallback);
        //Setting the Event Dispatch interval
        if (configJson.has("dispatchInterval")) {
            int dispatchEventTime = configJson.getInt("dispatchInterval");
            getBKInstance().setDispatchEventTime(dispatchEventTime);
        }
    }

    /**
     * Returns the single QuadaVan instance.
     *
     * @return QuadaVan instance for quadaVan.
     */
    public static QuadaVan getBKInstance() {
        return instance;
    }


    /**
     * Runs in a fixed order: validate the bundle, save the launch params, clear all ads, reset
     * launch state, set up analytics, then check app status. An invalid bundle is logged and stops
     * the session here.
     */
    private void startSession(Bundle launchParamsMap, BKAuthCallback authCallback, Context cookiesContext) {
        if (!isValidBundle(launchParamsMap)) {
            BKUtilLogger.showErrorLog("bk", "Unable to authenticate BK for the given AppId/OwnerID.");
            return;
        }
        saveLaunchParams(launchParamsMap, cookiesContext);
        // stopAds returns early unless isReady() holds, so this clears ads left from an earlier
        // session only while that session still counts as ready.
        stopAds(null, BKActivityTypes.ACTIVITY_ANY);
        resetLaunchState();
        initAnalytics(launchParamsMap);
        checkAppStatus(launchParamsMap, authCallback);
    }

    @Override
    protected void onAppStatusChecked(boolean appStatusFetched, boolean enabledApp, boolean useUserData, Bundle launchParamsMap, BKAuthCallback authCallback) {
        boolean isDeviceValid = true;
        if (appStatusFetched) {
            if (enabledApp) {
                QuadaVanCore.getInstance().enabled = useUserData;
            } else {
                QuadaVanCore.getInstance().enabled = true;
                isDeviceValid = false;
            }
        } else {
            QuadaVanCore.getInstance().enabled = true;
            isDeviceValid = false;
        }

        // A single AuthManager is built from the stored context on first use and reused by later
        // sessions.
        if (authManager == null) {
            authManager = new AuthManager(this.context);
        }
        authManager.authenticate(this.context, launchParamsMap, useUserData, authCallback, isDeviceValid);
    }


    /**
     * Starts an event and returns its id.
     *
     * @param eventName     the event name
     * @param eventData     the event data
     * @param isInteractive whether the event is interactive
     * @return the event id, an empty string when not ready, or null on failure
     */
    public String createEvent(String eventName, HashMap<String, Object> eventData, boolean isInteractive) {
        // Return contract: "" when not ready; null when disabled, for an invalid name, or for a
        // page view without BK_CURRENT_PAGE; otherwise the id from QuadaVanCore.createEvent.
        String eventId = null;
        //check initialised
        if (!isReady()) {
            return "";
        }

        if (!QuadaVanCore.getInstance().enabled) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return eventId;
        }

        String actualName = eventName;
        if (!EventPayloadUtils.isValidEventName(actualName)) {
            return eventId;
        }

        BKProperties.BKEventSubType eventSubType;
        BKProperties.BKEventType eventType;
        // Only these two exact names are page views; the name chooses the native or web subtype,
        // and both need a BK_CURRENT_PAGE entry in the data.
        if (actualName.equals("pageViewNative") || actualName.equals("pageViewWeb")) {
            eventType = BKProperties.BKEventType.BK_EVENT_PAGEVIEW;
            if (eventData == null || !eventData.containsKey(BK_CURRENT_PAGE)) {
                BKUtilLogger.showErrorLog("bk", "PageView Event's data should contain BK_CURRENT_PAGE key.");
                return eventId;
            }
            if (actualName.equals("pageViewNative")) {
                eventSubType = BKProperties.BKEventSubType.BK_EVENT_PAGEVIEW_NATIVE;
            } else {
                eventSubType = BKProperties.BKEventSubType.BK_EVENT_PAGEVIEW_WEB;
            }
        } else {
            // Any other valid name is a custom event; null data becomes an empty map so the core
            // always receives a map.
            if (eventData == null) {
                eventData = new HashMap<>();
            }
            eventType = BKProperties.BKEventType.BK_EVENT_CUSTOM;
            eventSubType = null;
        }
        // Custom events have no subtype and pass 0; page views pass their subtype's numeric value.
        eventId = QuadaVanCore.createEvent(actualName, eventType, eventSubType != null ? eventSubType.getValue() : 0, eventData, isInteractive);
        return eventId;
    }

    /**
     * Ends the specified event.
     *
     * @param eventId the eventID to be closed. returned by event start.
     */
    public void closeEvent(String eventId) {
        if (!isReady()) {
            return;
        }
        // TextUtils.isEmpty covers both null and "", and in either case only an info line is
        // logged.
        if (TextUtils.isEmpty(eventId)) {
            BKUtilLogger.showInfoLog("bk", "EventID cannot be null");
        } else {
            QuadaVanCore.sendEvent(eventId);
        }
    }


    /**
     * Ends the specified event.
     *
     * @param eventName the id of the event to be closed
     * @param params    key-value pairs to send while closing the event.
     */
    public void closeEvent(String eventName, HashMap<String, Object> params) {
        if (!isReady()) {
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            BKUtilLogger.showInfoLog("bk", "EventID cannot be null. Provide a valid eventID");
        } else {
            BKProperties.BKEventType eventType = null;
            // The event type comes from the name's suffix: "$c" custom, "$p" page view, "$i"
            // in-app purchase, so "buy$i" is built as a purchase payload; any other suffix passes
            // a null type to buildPayloadArray.
            if (eventName.endsWith("$c")) {
                eventType = BKProperties.BKEventType.BK_EVENT_CUSTOM;
            } else if (eventName.endsWith("$p")) {
                eventType = BKProperties.BKEventType.BK_EVENT_PAGEVIEW;
            } else if (eventName.endsWith("$i")) {
                eventType = BKProperties.BKEventType.BK_EVENT_IN_APP_PURCHASE;
            }
            try {
                Object[] objects = EventPayloadUtils.buildPayloadArray(params, eventType);
                SessionEventTracker sessionEventTracker = SessionEventTracker.getInstance(context);
                sessionEventTracker.trackCustomData(eventName, objects);
            } catch (BkException be) {
                BKUtilLogger.showErrorLog("bk", "Payload invalid. Please refer documentation.");
            }
        }
    }

    /**
     * Ends the specified event.
     *
     * @param eventId the eventID to be closed. returned by event start.
     * @param error   Error type for event
     */
    public void closeEvent(String eventId, int error) {
        // Unlike the one-argument overload, eventId goes to closeEvents without an emptiness
        // check, together with the error code.
        if (!isReady()) {
            return;
        }
        SessionEventTracker sessionEventTracker = SessionEventTracker.getInstance(context);
        sessionEventTracker.closeEvents(eventId, error);
    }

    /**
     * Ends the SessionEvent.
     *
     * @param context Context instance
     */
    public void terminate(Context context) {
        // Only an Application or an Activity context is accepted; other contexts, such as a
        // Service, are rejected.
        if (context == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        } else if (!(context instanceof Application) && !(context instanceof Activity)) {
            BKUtilLogger.showErrorLog("bk", "Invalid context");
            return;
        }
        // Order: end the session event, broadcast the close-all action to the SDK's screens, clear
        // ads, and only then clear ready and enabled. stopAds returns early when isReady() is
        // false, so it has to run before the flags drop.
        SessionEventTracker.getInstance(context).endSession();
        Intent intent = new Intent(BKBaseActivity.getCloseAllActivitiesAction(context));
        context.sendBroadcast(intent);
        stopAds(null, BKActivityTypes.ACTIVITY_ANY);
        QuadaVanCore libraryInstance = QuadaVanCore.getInstance();
        libraryInstance.ready = false;
        libraryInstance.enabled = false;
    }

    /**
     * Dispatches the stored events now.
     *
     * @param context          the context
     * @param isAppend         the is append
     * @param dispatchCallback the dispatch callback
     */
    public void dispatchNow(Context context, boolean isAppend, BKDispatchCallback dispatchCallback) {
        if (!isReady()) {
            return;
        }
        // The tracker collects the stored events and reports through dispatchCallback; isAppend is
        // passed on unchanged.
        SessionEventTracker sessionEventTracker = SessionEventTracker.getInstance(context);
        sessionEventTracker.getAllEvents(dispatchCallback, isAppend);
    }

    /**
     * Sets the user's location.
     *
     * @param location the location
     */
    public void setLocation(Location location) {
        if (!isReady()) {
            return;
        }
        if (location != null) {
            // Only the latitude and longitude of the Location reach LocationUpdater.
            new LocationUpdater(context).updateLocation(location.getLatitude(), location.getLongitude());
        } else {
            BKUtilLogger.showInfoLog("bk", "Location cannot be null");
        }
    }

    /**
     * Sets the user's location.
     *
     * @param Latitude  the location latitude.
     * @param Longitude the location longitude.
     */
    public void setLocation(double Latitude, double Longitude) {
        // This overload also returns when no context has been stored, since LocationUpdater is
        // built from it.
        if (!isReady() || context == null) {
            return;
        }
        new LocationUpdater(context).updateLocation(Latitude, Longitude);
    }

    /**
     * Sets the user's information from a bundle.
     *
     * @param userDetailsBundleMap      the user info bundle, must not be null
     * @param userDetailsBundleCallback the callback
     */
    public void setUserInfoBundle(Bundle userDetailsBundleMap, BKUserInfoCallback userDetailsBundleCallback) {
        if (!isReady()) {
            return;
        }

        if (userDetailsBundleMap != null) {
            // The UserInfoManager constructor does the work with the bundle and callback; no
            // reference to it is kept.
            new UserInfoManager(context, userDetailsBundleMap, userDetailsBundleCallback);
        } else {
            BKUtilLogger.showInfoLog("bk", "UserInfo bundle cannot be null");
        }
    }

    /**
     * Opens the Inbox screen.
     *
     * @param context          the context, must be an Activity
     * @param activityCallback the activity listener
     */
    public void showInbox(Context context, BKActivityCallback activityCallback) {
        if (!isReady()) {
            return;
        }
        // Requires an Activity, because the intent has no FLAG_ACTIVITY_NEW_TASK and Android needs
        // that flag to start an activity from a non-Activity context.
        if (context == null || activityCallback == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        } else if ((context != null) && !(context instanceof Activity)) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        }
        // The callback is stored on the core singleton, replacing any earlier one.
        QuadaVanCore.getInstance().activityCallback = activityCallback;
        Intent intent = new Intent(context, BKInboxActivity.class);
        context.startActivity(intent);
    }

    /**
     * Handle push notification.
     *
     * @param context Context instance
     * @param bundle  the push payload
     */
    public void handlePushNotification(Context context, String bundle) {
        // Needs only a non-empty payload string; there is no isReady check, so a push can be
        // forwarded to the inbox before initialization.
        if (TextUtils.isEmpty(bundle)) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        }
        PushNotificationHandler pushNotificationHandler = new PushNotificationHandler();
        pushNotificationHandler.forwardToInbox(context, bundle);
    }

    /**
     * Handle push notification.
     *
     * @param context             the context
     * @param remoteMessageBundle the bundle
     */
    public void handlePushNotification(Context context, Bundle remoteMessageBundle) {
        if (remoteMessageBundle == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        }
        // A stored context is set only when none exists, so a push handled before
        // initialiseQuadaVan still has one and an existing context is not replaced.
        if (this.context == null) {
            initContext(context);
        }
        BKUtilLogger.showInfoLog("bk_test", "pushpayload handlePushNotification:" + remoteMessageBundle);
        PushNotificationHandler pushNotificationHandler = new PushNotificationHandler();
        pushNotificationHandler.handlePushData(remoteMessageBundle, context);
    }

    /**
     * Build enhanced push notification.
     *
     * @param context         context instance
     * @param bundle          the push payload
     * @param publishEventVar the publish event flag
     */
    public void buildEnhancedPushNotification(Context context, Bundle bundle, boolean publishEventVar) {
        // Passed straight to the core with no readiness or null checks.
        QuadaVanCore.getInstance().handlePush(context, bundle, publishEventVar);
    }


    /**
     * This method can be called to configure the dispatch interval
     *
     * @param dispatchInterval The time between which the events will be dispatched
     */
    public void setDispatchEventTime(long dispatchInterval) {
        if (!isReady()) {
            return;
        }
        SessionEventTracker sessionEventTracker = SessionEventTracker.getInstance(context);
        sessionEventTracker.setDispatchInterval(dispatchInterval);
    }

    /**
     * Stop ads.
     *
     * @param adView       the ad view
     * @param activityType the activity type
     */
    public void stopAds(View adView, BKActivityTypes activityType) {
        // A given view is always removed, and a view that is not a BKBannerPagerView is logged but
        // still removed. Without a view, the type chooses what is cleared: banner ads, custom ads,
        // or all ads for ACTIVITY_ANY. Any other type only logs an error.
        if (!isReady()) {
            return;
        }
        if (adView != null) {
            if (!(adView instanceof BKBannerPagerView)) {
                BKUtilLogger.showErrorLog("bk", "Invalid View, should be the same view that upshot returned");
            }
            AdManager.removeAdView(adView);
        } else if (activityType == BKActivityTypes.ACTIVITY_BANNER_AD
                || activityType == BKActivityTypes.ACTIVITY_CUSTOM_AD
                || activityType == BKActivityTypes.ACTIVITY_ANY) {
            if (activityType == BKActivityTypes.ACTIVITY_BANNER_AD) {
                AdManager.clearBannerAds();
            } else if (activityType == BKActivityTypes.ACTIVITY_CUSTOM_AD) {
                AdManager.clearCustomAds();
            } else {
                AdManager.clearAllAds();
            }
        } else {
            BKUtilLogger.showErrorLog("bk", "Stop Ads : Invalid ad type, should be BKActivityTypes.ACTIVITY_BANNER_AD or BKActivityTypes.ACTIVITY_CUSTOM_AD orBKActivityTypes.ACTIVITY_ANY");
        }
    }

    /**
     * Fetches the activity of the given type for the given page identifier.
     *
     * @param context          the context
     * @param activityType     the activity type
     * @param pageIdentifier   the page identifier
     * @param activityCallback the activity listener
     */
    public void getActivity(Context context, BKActivityTypes activityType, String pageIdentifier, BKActivityCallback activityCallback) {
        if (!isReady()) {
            return;
        }
        if (!QuadaVanCore.getInstance().enabled) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        BKUtilLogger.showInfoLog("bk_test", "BKActivityTypes=========" + activityType);
        if (context == null || activityType == null || activityCallback == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        } else if ((context != null) && !((context instanceof Application) || (context instanceof Activity))) {
            BKUtilLogger.showErrorLog("bk", "Invalid context getActivity");
            return;
        }
        QuadaVanCore libraryInstance = QuadaVanCore.getInstance();
        libraryInstance.activityCallback = activityCallback;
        // A null page identifier is turned into "" before it reaches the controller.
        if (TextUtils.isEmpty(pageIdentifier)) {
            pageIdentifier = "";
        }
        // The controller is built from the first context passed here and reused afterwards, so
        // later calls with another context keep the first one.
        if (activityManager == null) {
            activityManager = new ActivityController(context);
        }
        activityManager.fetchActivityOfType(activityType, pageIdentifier);
    }

    /**
     * Fetches the activity of the given type for the given page identifier; a cached banner view
     * is returned directly when available.
     *
     * @param context          the context
     * @param activityType     the activity type
     * @param pageIdentifier   the page identifier
     * @param bannerAdCallback the activity callback
     */
    public void getActivity(Context context, BKActivityTypes activityType, String pageIdentifier, BKBannerAdCallback bannerAdCallback) {
        if (!isReady()) {
            return;
        }
        if (!QuadaVanCore.getInstance().enabled) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        BKUtilLogger.showInfoLog("bk_test", "BKActivityTypes=========" + activityType);
        if (context == null || activityType == null || bannerAdCallback == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        } else if ((context != null) && !((context instanceof Application) || (context instanceof Activity))) {
            BKUtilLogger.showErrorLog("bk", "Invalid context getActivity");
            return;
        }
        QuadaVanCore libraryInstance = QuadaVanCore.getInstance();
        libraryInstance.bannerAdCallback = bannerAdCallback;
        // The raw identifier is stored as the current page name before any normalization, so it
        // can still be null here.
        QuadaVanCore.getInstance().pageName = pageIdentifier;
        // A cached banner for this type and page is returned directly. It is detached from its old
        // parent first because Android throws IllegalStateException when a view that still has a
        // parent is added to a new layout.
        BKBannerPagerView bannerAds = AdManager.getRandomAdView(activityType, pageIdentifier);
        if (bannerAds != null) {
            ViewGroup parent = (ViewGroup) bannerAds.getParent();
            if (parent != null) {
                parent.removeView(bannerAds);
            }
            bannerAdCallback.getBannerView(bannerAds, pageIdentifier);
        } else {
            if (TextUtils.isEmpty(pageIdentifier)) {
                pageIdentifier = "";
            }
            if (activityManager == null) {
                activityManager = new ActivityController(context);
            }
            activityManager.fetchActivityOfType(activityType, pageIdentifier);
        }
    }

    /**
     * Gets activity.
     *
     * @param identifier       activity identifier
     * @param activityCallback the activity listener
     */
    public void getActivity(String identifier, BKActivityCallback activityCallback) {
        // Neither the identifier nor the callback is checked here; the callback replaces the
        // stored one even when null.
        if (!isReady()) {
            return;
        }
        if (!QuadaVanCore.getInstance().enabled) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        QuadaVanCore.getInstance().activityCallback = activityCallback;
        if (activityManager == null) {
            activityManager = new ActivityController(context);
        }
        activityManager.fetchActivity(identifier);

    }

    /**
     * Broadcasts that the tutorial should be removed.
     *
     * @param applicationContext the context
     */
    public void removeTutorial(Context applicationContext) {
        if (applicationContext != null) {
            // The broadcast action is the app's package name followed by ".removetutorial"; a null
            // context does nothing.
            Intent intent = new Intent(applicationContext.getPackageName() + ".removetutorial");
            applicationContext.sendBroadcast(intent);
        }
    }

    /**
     * This method is used to set the UI preferences.
     *
     * @param uiPrefs the UI modes
     */
    public void setUIPreferences(BKUIPrefComponents uiPrefs) {
        // Stored on the core singleton without checks; null is accepted and replaces earlier
        // preferences.
        QuadaVanCore.getInstance().uiPrefComponents = uiPrefs;
    }

    /***
     * Fetches the badges.
     * @param badgeAccessListener Callback to obtain the badges.
     */
    public void getBadges(BKBadgeAccessListener badgeAccessListener) {
        if (!isReady()) {
            return;
        }
        if (!QuadaVanCore.getInstance().enabled) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        InboxDatabaseOperations inboxDatabaseOperations = new InboxDatabaseOperations(context);
        // The database reports back through ResultCallback with request id 11112. A null result
        // only logs, and the listener is not called then.
        inboxDatabaseOperations.queryAllBadges(11112, new ResultCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> result, byte type, int requestId) {
                if (result != null) {
                    if (badgeAccessListener != null) {
                        // BadgeMapper converts the raw badge rows into the maps handed to the
                        // listener.
                        List<HashMap<String, Object>> badgesAvailable = BadgeMapper.toBadgeMaps(context, result);
                        badgeAccessListener.onBadgesAvailable(badgesAvailable);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "set the listener to get callback");
                    }
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "Badges data not available:" + result);
                }
            }
        });
    }

    /**
     * Fetch Inbox information.
     *
     * @param inboxInfoListener Callback to obtain all the messages from inbox.
     */
    public void fetchInboxInfo(BKInboxAccessListener inboxInfoListener) {
        if (!isReady()) {
            return;
        }
        if (!QuadaVanCore.getInstance().enabled) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        BKUtilLogger.showInfoLog("bk_test", "fetchInboxInfo available:");
        // The user id is read once, before the query, so the query uses the user current at call
        // time.
        final String currentUserID = QuadaVanCore.getInstance().userId;

        final InboxDatabaseOperations inboxDatabaseOperations = new InboxDatabaseOperations(context);
        inboxDatabaseOperations.queryVisibleActivities(currentUserID, 1212121, new ResultCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> result, byte type, int requestId) {
                // A null result becomes an empty list, so the listener is still called and
                // receives no messages.
                if (result == null) {
                    result = new ArrayList<>();
                    BKUtilLogger.showInfoLog("bk_test", "No messages to display'");
                }

                if (inboxInfoListener != null) {
                    buildInboxMessages(result, inboxInfoListener);
                }
            }
        });

    }

    /**
     * Turns each inbox row into a map with "name" (campaign name) and "activities" (a map of that
     * activity's fields). The listener gets one call with the whole list. Rows whose ActivityData
     * is null are kept, with empty strings and no tags.
     */
    private void buildInboxMessages(ArrayList<ContentValues> result, BKInboxAccessListener inboxInfoListener) {

        List<HashMap<String, Object>> inboxMessages = new ArrayList<>();

        for (ContentValues data : result) {
            List<String> tags = new ArrayList<>();
            String campaignName = data.getAsString("ActName");
            String activityID = data.getAsString("ActID");
            int allUsers = data.getAsInteger("allUsers");
            String campaignID = data.getAsString("CampaignID");
            String activityType = data.getAsString("ActType");
            int actStatus = data.getAsInteger("ActStatus");
            String activityDataStr = data.getAsString("ActivityData");

            JSONObject activityData = JsonParser.parseObject(activityDataStr);

            JSONArray jsonTags;
            String name = "";
            String title = "";
            String description = "";
            try {
                if (activityData != null) {
                    // getJSONArray and getString throw when "tag" or "name" is missing, so both
                    // are required; the catch below then drops only that row, while title and
                    // description are optional.
                    jsonTags = activityData.getJSONArray("tag");

                    if (jsonTags != null) {
                        for (int i = 0; i < jsonTags.length(); i++) {
                            tags.add(jsonTags.get(i).toString());
                        }
                    }
                    name = activityData.getString("name");
                    if (activityData.has("title")) {
                        title = activityData.getString("title");
                    }
                    if (activityData.has("description")) {
                        description = activityData.getString("description");
                    }
                }

                HashMap<String, Object> activity = new HashMap<>();
                activity.put("actName", name);
                // The public activityId joins the activity id and campaign id through
                // ActivityUtils.concat rather than using ActID alone.
                activity.put("activityId", ActivityUtils.concat(activityID, campaignID));
                activity.put("tags", tags);
                activity.put("title", title);
                activity.put("description", description);
                // "taken" carries the stored ActStatus value and "allUsersFlag" the allUsers
                // column, both as ints.
                activity.put("taken", actStatus);
                activity.put("type", activityType);
                activity.put("allUsersFlag", allUsers);

                HashMap<String, Object> inboxMessage = new HashMap<>();
                inboxMessage.put("activities", activity);
                inboxMessage.put("name", campaignName);

                inboxMessages.add(inboxMessage);
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }
        // Called once for the whole result; the list is empty when there were no rows or every row
        // failed to parse.
        inboxInfoListener.onMessagesAvailable(inboxMessages);
    }

    /**
     * This method is used to get the BK SDK Version.
     * @return Version of the SDK
     */
    public String getSdkVersion() {
        // Logs the version with its revision as "version.revision" but returns only
        // ApiConstants.SDK_VERSION.
        BKUtilLogger.showInfoLog("bk_test", "BK SDK Version: " + ApiConstants.SDK_VERSION + "." + ApiConstants.SDK_REVISION);
        return ApiConstants.SDK_VERSION;
    }

    /**
     * Returns whether authentication has completed and BK is enabled.
     * @return TRUE if bk authentications are successful, otherwise FALSE.
     */
    public boolean isBkAuthenticated() {
        QuadaVanCore libraryInstance = QuadaVanCore.getInstance();
        // True only when an AuthManager exists, the fetched in-progress flag is clear and the core
        // is enabled.
        if ((this.authManager != null) && !libraryInstance.fetched && libraryInstance.enabled) {
            return true;
        }
        return false;
    }

    /***
     * This method is used to get the userInfo data of the user.
     * @param fields userInfo Keys to retrieve userInfo data.
     * @return userInfo information of the user.
     */
    public Map<String, Object> getUserDetails(Set<String> fields) {
        Map<String, Object> values = null;
        // Before any context is stored, an empty map is returned rather than null.
        if (context == null) {
            BKUtilLogger.showErrorLog("bk", "BK not yet initialized");
            values = new HashMap<>();
        } else {
            values = QuadaVanCore.getInstance().fetchFieldValues(context, fields);
        }
        return values;
    }
}
