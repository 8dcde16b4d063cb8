/*
 * Provides the launch-time groundwork that a concrete SDK initializer builds on. It keeps the
 * application context and an analytics database helper, copies recognised launch options into
 * AppPreferences, makes sure a persistent user id exists, and validates the launch bundle.
 * checkAppStatus stores the bundle and auth callback in fields, then asks the database for
 * preference query 3. statusCallback compares the stored row with the bundle's ids and reports
 * through the abstract onAppStatusChecked. initContext has to run before checkAppStatus, because
 * the query goes through the helper it creates.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.activitymanager.ActivityController;
import com.quadavan.analytics.SessionEventTracker;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.core.log.SdkLogger;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.operations.AnalyticsDbOperations;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Subclasses supply onAppStatusChecked; launchParams and authCallback hold only the arguments of
 * the latest checkAppStatus call, and statusCallback reads them from there.
 */
abstract class BaseSdkInitializer implements BKProperties {

    protected Context context = null;
    protected ActivityController activityManager;
    private BKAuthCallback authCallback;
    private Bundle launchParams;
    private AnalyticsDbOperations dbOperations = null;
    private boolean appStatusChecked = false;

    protected BaseSdkInitializer() {
    }

    /**
     * Sets application context.
     *
     * @param context Context passed from launch
     */
    protected void initContext(Context context) {
        // The field holds the application context even when an Activity is passed in; if the
        // database helper cannot be built, the exception is printed and dbOperations stays null.
        this.context = context.getApplicationContext();
        try {
            dbOperations = new AnalyticsDbOperations(this.context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void ensureUserId(Context context) {
        // The empty default means a missing id and an empty stored id both lead to a new random
        // UUID, which is persisted; an existing id is kept, so repeat launches reuse it.
        String userId = AppPreferences.getInstance(context).getString("User_Id", "");
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            AppPreferences.getInstance(context).putString2("User_Id", userId);
        }
    }

    protected void resetLaunchState() {
        QuadaVanCore.getInstance().currentPage = "Launch";
        QuadaVanCore.getInstance().eventNames.clear();
    }

    /**
     * Saves launch params to shared preferences.
     *
     * @param bkLaunchOptions bundle
     * @param context         context
     */
    protected void saveLaunchParams(Bundle bkLaunchOptions, Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);

        // Each option is copied only when present and of the expected type, String for the ids and
        // launch options and Boolean for the flags; an absent or mistyped key leaves the earlier
        // stored preference as it was.
        if (bkLaunchOptions.containsKey("bkApplicationID") && (bkLaunchOptions.get("bkApplicationID") instanceof String)) {
            appPreferences.putString2("bkApplicationID", bkLaunchOptions.getString("bkApplicationID"));
        }
        if (bkLaunchOptions.containsKey("bkApplicationOwnerID") && (bkLaunchOptions.get("bkApplicationOwnerID") instanceof String)) {
            appPreferences.putString2("bkApplicationOwnerID", bkLaunchOptions.getString("bkApplicationOwnerID"));
        }

        if (bkLaunchOptions.containsKey("bkApplicationLaunchOptions") && (bkLaunchOptions.get("bkApplicationLaunchOptions") instanceof String)) {
            appPreferences.putString2("bkApplicationLaunchOptions", bkLaunchOptions.getString("bkApplicationLaunchOptions"));
        }

        if (bkLaunchOptions.containsKey("bkDebugLogger") && (bkLaunchOptions.get("bkDebugLogger") instanceof Boolean)) {
            boolean enableDebugLogger = bkLaunchOptions.getBoolean("bkDebugLogger");
            appPreferences.putBoolean2("bkDebugLogger", enableDebugLogger);
            // Besides persisting the debug flag, its value is also written to the core's
            // initialized field.
            QuadaVanCore.getInstance().initialized = enableDebugLogger;
        }

        if (bkLaunchOptions.containsKey("bkUseCellularData") && (bkLaunchOptions.get("bkUseCellularData") instanceof Boolean)) {
            appPreferences.putBoolean2("bkUseCellularData", bkLaunchOptions.getBoolean("bkUseCellularData"));
        }

        if (bkLaunchOptions.containsKey("bkFetchLocation") && (bkLaunchOptions.get("bkFetchLocation") instanceof Boolean)) {
            appPreferences.putBoolean2("bkFetchLocation", bkLaunchOptions.getBoolean("bkFetchLocation"));
        }
        if (bkLaunchOptions.containsKey("bkExceptionHandler") && bkLaunchOptions.get("bkExceptionHandler") instanceof Boolean) {
            appPreferences.putBoolean2("bkExceptionHandler", bkLaunchOptions.getBoolean("bkExceptionHandler"));
        }
        // Runs after the options are stored, so every call ends with a user id in preferences.
        ensureUserId(context);
    }

    /**
     * Validates bundle passed from launch.
     *
     * @param bkLaunchOptions bundle passed from launch
     * @return true if bundle is valid or false
     */
    protected boolean isValidBundle(Bundle bkLaunchOptions) {
        // Both id keys must be present and their String values non-empty. A null bundle returns
        // false before any lookup, and a bundle with bkApplicationID "" returns false. A
        // non-String id makes getString return null, which isEmpty also treats as empty. The inner
        // containsKey checks are already true here, so the result rests on the two emptiness
        // tests.
        if (bkLaunchOptions != null && (bkLaunchOptions.containsKey("bkApplicationID")) && (bkLaunchOptions.containsKey("bkApplicationOwnerID"))) {
            if (!bkLaunchOptions.containsKey("bkApplicationID")
                    || !TextUtils.isEmpty(bkLaunchOptions.getString("bkApplicationID"))) {
                return !bkLaunchOptions.containsKey("bkApplicationOwnerID")
                        || !TextUtils.isEmpty(bkLaunchOptions.getString("bkApplicationOwnerID"));

            }
        }
        return false;
    }

    /**
     * Receives whether a stored row existed, whether its ids matched the bundle, the stored app
     * status, and the bundle and callback captured by checkAppStatus.
     */
    protected abstract void onAppStatusChecked(boolean performAuth1, boolean performAuth2, boolean appStatus, Bundle bundle, BKAuthCallback callback);

    protected void checkAppStatus(Bundle bkLaunchOptions, BKAuthCallback callback) {
        launchParams = bkLaunchOptions;
        authCallback = callback;
        // The rows come back through statusCallback under query type 3.
        dbOperations.selectPreferences(3, statusCallback);
    }

    protected void initAnalytics(Bundle bundle) {
        SessionEventTracker.getInstance(context).startSession(bundle);
        BKUtilLogger.showInfoLog("bk_test", " in initialiseAnalyticsEngine");
    }

    /**
     * No rows gives (false, false, false). A first row whose AppId and OwnerId equal the bundle
     * ids, ignoring case, gives (true, true, parsed AppStatus). A row with other ids gives (true,
     * false, false). parseBoolean is true only for the text "true", so a stored "1" reports false.
     */
    private ResultCallback statusCallback = new ResultCallback() {
        @Override
        public void onResult(ArrayList<ContentValues> rows, byte byteQueryType, int queryType) {
            switch (queryType) {
                case 3:
                    if ((rows != null) && (rows.size() > 0)) {
                        if (launchParams.getString("bkApplicationID").equalsIgnoreCase((rows.get(0).get("AppId").toString()))
                                && (launchParams.getString("bkApplicationOwnerID").equalsIgnoreCase(rows.get(0).get("OwnerId").toString()))) {
                            String appStatus = rows.get(0).get("AppStatus").toString();
                            BKUtilLogger.showDebugLog("bk_test", "App status from DB match =====" + appStatus);
                            onAppStatusChecked(true, true, Boolean.parseBoolean(appStatus), launchParams, authCallback);
                        } else {
                            BKUtilLogger.showDebugLog("bk_test", "App Status from DB mismatch=========false");
                            onAppStatusChecked(true, false, false, launchParams, authCallback);
                        }
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "App Status from DB=========false");
                        onAppStatusChecked(false, false, false, launchParams, authCallback);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    protected boolean isContextSet() {
        return context != null;
    }

    /**
     * Same test as isContextSet, but it also logs a message when no context has been set.
     */
    protected boolean isReady() {
        boolean isReady = isContextSet();
        if (!isReady) {
            SdkLogger.log("BK not initialized properly.");
        }
        return isReady;
    }
}
