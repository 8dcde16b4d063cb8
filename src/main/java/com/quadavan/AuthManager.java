/*
 * Authenticates the app with a server and, if the reply marks the app active, starts the SDK's
 * work after authentication. `authenticate` checks that networking is allowed, then
 * `requestAuthentication` sends a user-info request whose reply is handled by
 * `handleAuthResponse`. If that reply carries changed api or events base URLs, they are stored and
 * the request is sent again. When an `appStatus` arrives, the active flag is written to
 * `QuadaVanCore` and persisted through a chain of preference database calls that report back to
 * `onResult`. For an active app, sub-events are saved, then analytics, rules JS loading, inbox,
 * location, device identifiers and crash reporting start.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.analytics.SessionEventTracker;
import com.quadavan.apirequests.ApiEndpoints;
import com.quadavan.apirequests.OpinionSubmitRequest;
import com.quadavan.apirequests.UserInfoRequestBuilder;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.core.network.FileDownloader;
import com.quadavan.crash.CrashReporter;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.operations.AnalyticsDbOperations;
import com.quadavan.inbox.InboxListener;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxSection;
import com.quadavan.location.LocationFetcher;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkResponseListener;
import com.quadavan.ruleengine.BkJsEngine;
import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.ruleengine.RuleStorage;
import com.quadavan.utils.ActivityUtils;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfoProvider;
import com.quadavan.utils.NetworkUtils2;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `ResultCallback` so that the preference database operations it starts report back to
 * `onResult`, where request ids 1 and 3 each trigger the next step.
 */
class AuthManager implements BKProperties, ResultCallback {
    /**
     * Caches downloaded rules JS, serves the cached copy when a download fails, and is handed to
     * `JsEngineListener` for aggregates and activities.
     */
    private RuleStorage ruleEngine;
    /**
     * The last `appStatus` parsed from the server. `onResult` writes it to the preference store,
     * so it is set before `fetchAppStatus` starts that chain.
     */
    private boolean appActive;
    /**
     * Bundle from the latest `authenticate` call. `onResult` reads `bkApplicationID` and
     * `bkApplicationOwnerID` from it when saving the preference row.
     */
    private Bundle authBundle;
    private AnalyticsDbOperations dbOperations = null;

    /**
     * Exceptions from creating the database helpers are logged, not rethrown, so the object is
     * still built and either field may stay null.
     */
    public AuthManager(Context ctx) {
        try {
            dbOperations = new AnalyticsDbOperations(ctx);
            ruleEngine = new RuleStorage(ctx);
        } catch (Exception ex) {
            BKUtilLogger.showErrorLog("bk_test", "Exception:", ex);
        }
    }

    /**
     * `fetched` and `backgroundCall` only decide whether a failure is reported to `authCallback`.
     * On the network path the reply is handled asynchronously by `handleAuthResponse`.
     */
    public void authenticate(final Context context, final Bundle bundle, final boolean backgroundCall, final BKAuthCallback authCallback, final boolean fetched) {

        authBundle = bundle;

        if (NetworkUtils2.isNetworkAllowed(context)) {
            requestAuthentication(context, authCallback, fetched, backgroundCall);
        } else {
            // Example: with `fetched` true and `backgroundCall` false the error is reported. Only
            // when both are true does a disallowed network stay silent.
            if (!(fetched && backgroundCall)) {
                authCallback.onAuthenticationError("Account is inactive");
                BKUtilLogger.showInfoLog("bk","Account is inactive");
            }
            // Clears the shared `fetched` flag on this path. On the network path
            // `handleAuthResponse` clears it instead.
            QuadaVanCore.getInstance().fetched = false;
        }

    }

    /**
     * If building the request throws `JSONException`, the stack trace is printed and
     * `authCallback` is never called.
     */
    private void requestAuthentication(final Context context, final BKAuthCallback authCallback, final boolean fetched, final boolean backgroundCall) {
        try {
            UserInfoRequestBuilder requestBuilder = new UserInfoRequestBuilder(context);
            NetworkClient.sendRequest(requestBuilder.build(), new NetworkResponseListener() {
                @Override
                public void onResponse(int requestID, String requestUrl, int statusCode, Object responseObject, String extra) {
                    BKUtilLogger.showErrorLog("bk_test","response type::::"+statusCode+" reponse object:::"+responseObject);
                    // Only replies tagged `REQUEST_AUTH` are handled; any other request id is
                    // ignored.
                    switch (requestID) {

                        case UserInfoRequestBuilder.REQUEST_AUTH:
                            handleAuthResponse(statusCode, responseObject, authCallback, fetched, backgroundCall, context);
                            break;

                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A status of 0 is treated as success. 400–499 marks the app inactive, 500–599 does nothing,
     * and any other value counts as a connection failure.
     */
    private void handleAuthResponse(int statusCode, Object Result, BKAuthCallback authCallback, boolean fetched, boolean backgroundCall, Context context) {
        BKUtilLogger.showInfoLog("bk_test","Auth response: "+Result);
        if (statusCode == 0) {
            try {
                JSONObject resObj = new JSONObject(Result.toString());
                if (resObj.has("endPoints")) {
                    JSONObject endPoints = resObj.getJSONObject("endPoints");
                    if (endPoints != null) {//Get api end point
                        boolean isApi = false, isEvents = false;
                        if (endPoints.has("api")) {
                            String dynamicBaseUrl = endPoints.getString("api");
                            // The `api` value B is stored as B + "v1/". Comparing that suffixed
                            // form with the current `apiEndpoint` means an unchanged value does
                            // not cause a repeat request.
                            if (dynamicBaseUrl != null && !dynamicBaseUrl.trim().equals("") && !dynamicBaseUrl.concat("v1/").equals(ApiEndpoints.apiEndpoint)) {
                                ApiEndpoints.apiEndpoint = dynamicBaseUrl.concat("v1/");
                                AppPreferences.getInstance(context).putString2("endPointApi", ApiEndpoints.apiEndpoint);
                                isApi = true;
                            }
                        }//Get events end point
                        if (endPoints.has("events")) {
                            String dynamicBaseUrl = endPoints.getString("events");
                            // Unlike the api endpoint, the `events` value is stored and compared
                            // exactly as received, with no suffix.
                            if (dynamicBaseUrl != null && !dynamicBaseUrl.trim().equals("") && !dynamicBaseUrl.equals(ApiEndpoints.eventsEndpoint)) {
                                ApiEndpoints.eventsEndpoint = dynamicBaseUrl;
                                AppPreferences.getInstance(context).putString2("endPointEvents", ApiEndpoints.eventsEndpoint);
                                isEvents = true;
                            }
                        }
                        // The request is sent again to the new endpoints and this reply is
                        // dropped. The repeat stops once the returned values match the stored
                        // ones. This return skips clearing the `fetched` flag.
                        if (isApi || isEvents) {//If any of the endpoints changed
                            requestAuthentication(context, authCallback, fetched, backgroundCall);
                            return;
                        }
                    }
                }
                // `Boolean.parseBoolean` yields true only for "true" in any letter case, so any
                // other value makes the app inactive. A missing key ends handling here, without
                // updating `enabled` or `fetched`.
                if (resObj.has("appStatus")) {
                    appActive = Boolean.parseBoolean(resObj.getString("appStatus"));
                } else return;

                // Starts the asynchronous chain in `onResult` that persists the `appActive` value
                // just parsed.
                fetchAppStatus();

                QuadaVanCore.getInstance().enabled = appActive;
                if (appActive) {
                    QuadaVan.getBKInstance().setUserInfoBundle(new Bundle(), null);
                    JSONObject subevents = resObj.optJSONObject("subEventName");

                    // `optJSONObject` returns null when `subEventName` is absent or is not an
                    // object, in which case no sub-events are saved.
                    if (subevents != null) {

                        saveSubEvents(subevents, context);
                    }
                    runAuthActions(context);
                }
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test","Exception",e);
            }
        } else if (400 <= statusCode && statusCode < 500) {//handling when the app id is invalid
            appActive = false;

            fetchAppStatus();

            QuadaVanCore.getInstance().enabled = appActive;
        } else if (500 <= statusCode && statusCode < 600) {
            // server faults are neither retried nor reported
        } else {//Handling the cases when connection couldn't be established or other unexpected statuses
            // The error is reported and the SDK disabled only when this is not a refetch. During a
            // refetch the earlier `enabled` state is kept.
            if (!fetched) {
                QuadaVanCore.getInstance().enabled = false;
                authCallback.onAuthenticationError("Server Error");
            }
        }
        // Reached after every status branch. The two early returns above skip it.
        QuadaVanCore.getInstance().fetched = false;
    }

    /**
     * Turns each key with a non-empty string value into one row and saves all rows in one call.
     * For example, {"purchase":"cart"} becomes eventName=purchase, eventSubType=cart. Keys with
     * empty values are skipped.
     */
    private void saveSubEvents(JSONObject subevents, Context context) {
        Iterator<String> iter = subevents.keys();
        ArrayList<ContentValues> eventList = new ArrayList<>();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = subevents.optString(key);
            if(!TextUtils.isEmpty(value)){
                ContentValues contentValues = new ContentValues();
                contentValues.put("eventName", key);
                contentValues.put("eventSubType", value);
                eventList.add(contentValues);
            }
        }

        // Uses a new `AnalyticsDbOperations` for this context rather than the `dbOperations`
        // field.
        new AnalyticsDbOperations(context).saveEventMap(eventList);


    }

    private void runAuthActions(Context context) {
        startAnalytics(context);
    }

    /**
     * The dispatch timer is started before the other post-authentication actions run.
     */
    private void startAnalytics(Context context) {
        SessionEventTracker sSessionEventTracker = SessionEventTracker.getInstance(context);
        sSessionEventTracker.startDispatchTimer();
        performAuthActions(context);
    }

    /**
     * Request id 3 makes `onResult` decide whether to replace an existing preference row or save a
     * new one.
     */
    private void fetchAppStatus() {
        dbOperations.selectPreferences(3,this);
    }

    /**
     * Only inbox setup waits for the rules JS to load. Location, device identifiers, user info
     * refresh, opinion submission and crash handling start immediately, without waiting for the
     * download.
     */
    private void performAuthActions(Context context) {
        BKUtilLogger.showInfoLog("bk_test", " perform auth actions directly ");
        UserInfoManager userInfoManager = new UserInfoManager(context);
        userInfoManager.fetchAppUid();

        loadRuleEngine(context, new RuleEngineLoadCallback() {
            @Override
            public void onLoaded(String error) {
                InboxManager inboxManager = InboxManager.newInstance(context);
                // The inbox is initialized only when rules loaded without error; otherwise it is
                // cleared.
                if (error == null) {
                    inboxManager.initialize(context, new EmptyInboxCallback(), false);
                } else {
                    BKUtilLogger.showErrorLog("bk", "onRuleEngineLoaded: " + error);
                    inboxManager.clearInbox(context);
                }
            }
        });

        fetchLocationIfEnabled(context);
        sendAndroidId(context);
        sendMacAddress(context);
        UserInfoManager userInfoManager1 = new UserInfoManager(context);
        userInfoManager1.refreshUserInfo();
        // The network check is repeated here, so an opinion is sent only if networking is still
        // allowed at this point.
        if (NetworkUtils2.isNetworkAllowed(context)) {
            new OpinionSubmitRequest(context).send();
        }
        setupCrashHandler(context);
        BKUtilLogger.showInfoLog("bk_test", " perform auth actions directly --");
    }

    /**
     * Replaces the shared `liveRules` in `QuadaVanCore` with a new engine whose listener writes
     * into `ruleEngine`. Then it tries a fresh download and falls back to cached rules if the
     * download fails.
     */
    private void loadRuleEngine(final Context context, final RuleEngineLoadCallback callback) {
        JsEngineListener listener = new JsEngineListener(ruleEngine);
        QuadaVanCore.getInstance().liveRules = new RuleEngine(listener, listener);
        QuadaVanCore.getInstance().liveRules.downloadRules(context, new FileDownloader.DownloadListener() {
            @Override
            public void onDownloadProgress(String url, int status, int total) {
                // Integer percentage; for example, 512 of 1024 logs 50.
                BKUtilLogger.showInfoLog("bk_test", "download progress:" + (status * 100 / total) + " " + url);
            }

            @Override
            public void onDownloadStarted(String url, boolean has_file) {
                BKUtilLogger.showInfoLog("bk_test", "download started:" + url);
            }

            @Override
            public void onDownloadCompleted(String url, String filePath) {
                // caching js files
                BKUtilLogger.showInfoLog("bk_test", "download completed: " + url);
                // The wrapper always comes from the app assets, and only the rules file is
                // downloaded. The rules are cached before `init` so a later failed download can
                // reuse them.
                try {
                    String jsWrapper = readStream(context.getAssets().open(
                            "rules_wrapper.js"));
                    String jsRules = readStream(new FileInputStream(filePath));
                    ruleEngine.saveRulesJs(jsRules, -1, null);
                    BKUtilLogger.showInfoLog("bk_test", " before initJsEngine");
                    QuadaVanCore.getInstance().liveRules.init(context, jsRules, jsWrapper);
                    BKUtilLogger.showInfoLog("bk_test", "after initJsEngine");
                    callback.onLoaded(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onLoaded("Rules JS downloaded, but loading error");
                }
            }

            @Override
            public void onDownloadError(Exception e) {
                // fall back to the cached rules
                ruleEngine.loadRulesJs(-1, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> list, byte success, int requestId) {
                        if (list != null && list.size() != 0) {
                            try {
                                String js = list.get(0).getAsString(
                                        "rulesJS");
                                String jsWrapper = readStream(context.getAssets()
                                        .open("rules_wrapper.js"));
                                QuadaVanCore.getInstance().liveRules.init(context, js, jsWrapper);
                                callback.onLoaded(null);
                            } catch (IOException e) {
                                e.printStackTrace();
                                callback.onLoaded("Rules JS, cached data found, but loading error");
                            }
                        } else {
                            callback.onLoaded("Rules JS, no cached rulse.js found");
                        }
                    }
                });

            }
        });

    }

    /**
     * Reads the stream in 1 KB chunks until `read` returns -1, decodes the collected bytes as
     * UTF-8, then closes the stream.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read = inputStream.read(buffer);
        while (read != -1) {
            bo.write(buffer, 0, read);
            read = inputStream.read(buffer);
        }
        String stringData= bo.toString("UTF-8");
        inputStream.close();
        return stringData;
    }

    /**
     * A null error means the rules loaded and the engine was initialized; otherwise it describes
     * why loading failed.
     */
    interface RuleEngineLoadCallback {
        void onLoaded(String error);
    }

    /**
     * Takes the MAC address from the current Wi-Fi connection info and uploads it under
     * `macaddress`. The upload result is ignored.
     */
    private void sendMacAddress(final Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String address = info.getMacAddress();
        BKUtilLogger.showDebugLog("bk_test", "Mac Address:" + address);
        Bundle bundle = new Bundle();
        bundle.putString("macaddress", address);
        final QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan != null) {
            quadaVan.setUserInfoBundle(bundle, new BKUserInfoCallback() {
                @Override
                public void onUserInfoUploaded(boolean b) {

                }
            });
        }
    }

    /**
     * Reads the `ANDROID_ID` secure setting and uploads it under `androidid`. Nothing is sent when
     * `getBKInstance` returns null.
     */
    private void sendAndroidId(final Context context) {
        new DeviceInfoProvider(context);
        final String deviceId = android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        BKUtilLogger.showDebugLog("bk_test", "deviceId:" + deviceId);
        Bundle bundle = new Bundle();
        bundle.putString("androidid", deviceId);
        final QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan != null) {
            quadaVan.setUserInfoBundle(bundle, new BKUserInfoCallback() {
                @Override
                public void onUserInfoUploaded(boolean b) {

                }
            });
        }
    }

    /**
     * Example: with `bkFetchLocation` true and `Fetch_Location` false a `LocationFetcher` is
     * created. With `Fetch_Location` true it only logs, and with `bkFetchLocation` false nothing
     * happens.
     */
    private void fetchLocationIfEnabled(final Context context)
    {
        if (AppPreferences.getInstance(context).getBoolean(
                "bkFetchLocation", false)) {
            if (!(AppPreferences.getInstance(context).getBoolean(
                    "Fetch_Location", false))) {
                new LocationFetcher(context);
            } else {
                BKUtilLogger.showInfoLog("bk_test"," Already location fetched");
            }
        }
    }

    /**
     * The `bkExceptionHandler` preference defaults to true, so the handler is registered unless it
     * is explicitly turned off.
     */
    protected void setupCrashHandler(final Context context) {
        if (AppPreferences.getInstance(context).getBoolean(
                "bkExceptionHandler", true)) {
            CrashReporter.registerHandler(context);
        }
    }

    /**
     * Request 3 (from `fetchAppStatus`) checks for an existing row. If one exists it is deleted
     * (request 1), and that result saves a new row (request 2); otherwise the row is saved
     * directly. Results for request 2 end the chain.
     */
    @Override
    public void onResult(ArrayList<ContentValues> arrayList, byte b, int requestId) {
        switch (requestId){
            case 1:
                // Depends on `authBundle` having been set by `authenticate` before this result
                // arrives.
                dbOperations.savePreference(authBundle.getString("bkApplicationID"), authBundle.getString("bkApplicationOwnerID"), String.valueOf(appActive), 2, this);
                break;
            case 3:
                if(arrayList !=null && arrayList.size()>0){
                    dbOperations.deletePreferences(1,this);
                }else {
                    dbOperations.savePreference(authBundle.getString("bkApplicationID"), authBundle.getString("bkApplicationOwnerID"), String.valueOf(appActive), 2, this);
                }
                break;
        }
    }

    /**
     * Forwards rules JS callbacks into storage: aggregate updates are saved, and each received
     * action looks up its matching activity for the current user.
     */
    private static final class JsEngineListener implements BkJsEngine.BkRuleEngineListener,
            BkJsEngine.EngineLogger {

        private RuleStorage ruleEngine;

        public JsEngineListener(RuleStorage ruleEngine) {
            this.ruleEngine = ruleEngine;
        }

        @Override
        public void onAggregatesUpdate(String aggs) {

            ruleEngine.saveAggMap(aggs, -1, null);
        }

        @Override
        public void onActionReceived(String actionName, String params) {
            // Only the first matching row is used; its `ActID` and `CampaignID` are combined into
            // the activity id. No rows means no activity is requested.
            ruleEngine.loadActivities(actionName, QuadaVanCore.getInstance().userId, -1, new ResultCallback() {
                @Override
                public void onResult(ArrayList<ContentValues> list, byte success, int requestId) {
                    if (list == null || list.size() == 0) {
                        return;
                    }

                    String activityid = ActivityUtils.concat(
                            list.get(0).getAsString("ActID"),
                            list.get(0).getAsString("CampaignID"));

                    QuadaVan.getBKInstance().getActivity(activityid, new EmptyActivityCallback());
                }
            });

            // Runs right after the lookup starts, without waiting for its result.
            ruleEngine.markBadgeActivitiesDone(actionName, QuadaVanCore.getInstance().userId);
        }

        @Override
        public void log(String text) {
            BKUtilLogger.showInfoLog("bk_test", "bk jsengine:" + text);
        }


        /**
         * A no-op callback, so outcomes of activities started by rule actions are ignored.
         */
        private static class EmptyActivityCallback implements BKActivityCallback {


            @Override
            public void onActivityError(int errorCode) {

            }

            @Override
            public void onActivityCreated(BKActivityTypes types) {

            }

            @Override
            public void onActivityDestroyed(BKActivityTypes types) {

            }

            @Override
            public void quadaVanActivityPerformedActionWithParams(BKActivityTypes types, Map<String, Object> data) {

            }
        }
    }

    /**
     * A no-op listener, so inbox results after authentication are not passed on.
     */
    private static class EmptyInboxCallback implements InboxListener {

        @Override
        public void onInboxError(String message) {

        }

        @Override
        public void onInboxRefreshed() {

        }

        @Override
        public void onInboxStatusChanged(boolean b) {

        }

        @Override
        public void onInboxLoaded(boolean b, ArrayList<InboxSection> inboxList, ArrayList<String> sections, HashMap<String, ArrayList<InboxSection>> inboxListBySection) {

        }
    }

}
