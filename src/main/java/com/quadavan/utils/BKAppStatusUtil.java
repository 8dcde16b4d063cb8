/*
 * Tracks whether the app has any started activity by counting start and stop callbacks on a single
 * process-wide instance, and reports foreground, background and task-removed changes to one
 * listener. register attaches the instance to the Application's lifecycle callbacks, stores an
 * optional delegate that receives most callbacks, and starts BKAppStatusService; unregister
 * detaches it and stops the service. On each created activity it also records which storage and
 * location permissions are not yet granted. register must be called before any activity starts or
 * stops, because the listener is used without a null check.
 */
package com.quadavan.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BKAppStatusUtil  implements Application.ActivityLifecycleCallbacks{

    /**
     * Created eagerly and shared by every caller. Calling register again replaces both the
     * listener and the delegate.
     */
    private static final BKAppStatusUtil instance = new BKAppStatusUtil();
    /**
     * Holds the local class names of activities that are started but not yet stopped. Duplicates
     * are kept, so two started instances of one activity add two entries, and stopping one removes
     * only one.
     */
    private List<String> foregroundActivities = new LinkedList<String>();
    private BKAppStatusListener listener;
    /**
     * Optional callbacks passed to register. It may be null, so every forward checks it first.
     */
    private Application.ActivityLifecycleCallbacks delegate;

    private BKAppStatusUtil() {

    }

    public static BKAppStatusUtil getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Runs before the delegate, so the delegate's onActivityCreated can already read the
        // BK_Permissions extra.
        collectPermissions(activity);
        if (delegate != null) {
            delegate.onActivityCreated(activity, savedInstanceState);
        }
        BKUtilLogger.showDebugLog(BKUtilLogger.BK_DEBUG, "APP_STATUS onActivityCreated perm::  " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BKUtilLogger.showDebugLog(BKUtilLogger.BK_DEBUG, "APP_STATUS onActivityStarted " + activity.getLocalClassName());
        if (delegate != null) {
            delegate.onActivityStarted(activity);
        }
        // Read before adding, so only the start that takes the list from empty to one entry
        // reports foreground. When activity A opens B, B starts before A stops, so the list
        // briefly holds two entries and no event fires.
        boolean wasBackground = foregroundActivities.size() == 0;
        foregroundActivities.add(activity.getLocalClassName());
        if (wasBackground) {
            BKUtilLogger.showInfoLog(BKUtilLogger.BK_DEBUG, "APP_STATUS App in foreground");
            listener.onAppComesForeground(activity);
        }


    }

    /**
     * Builds the list of permissions still missing and stores it as a String array under
     * BK_Permissions on the activity's intent. Storage is always checked, and the two location
     * permissions only when the preference bkFetchLocation is true.
     */
    private void collectPermissions(Activity activity) {
        List<String> list = new ArrayList<>();
        if (activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (AppPreferences.getInstance(activity).getBoolean("bkFetchLocation", false)) {
            BKUtilLogger.showDebugLog(BKUtilLogger.BK_DEBUG, "Perm fetchLOcation:" + AppPreferences.getInstance(activity).getBoolean("bkFetchLocation", false));
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

        }

        // The array is still written when everything is granted, so each created activity's intent
        // carries a possibly empty array.
        String[] permissions = new String[list.size()];
        list.toArray(permissions);
        BKUtilLogger.showDebugLog(BKUtilLogger.BK_DEBUG, activity.getLocalClassName() + "  permission Array" + permissions + "permissionarray length:" + permissions.length + list.size() + list.toString());
        activity.getIntent().putExtra("BK_Permissions", permissions);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (delegate != null) {
            delegate.onActivityResumed(activity);
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (delegate != null) {
            delegate.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (delegate != null) {
            delegate.onActivityStopped(activity);
        }
        // Removing the name undoes one start. When this empties the list, the app is reported as
        // gone to the background.
        foregroundActivities.remove(activity.getLocalClassName());
        boolean isBackground = foregroundActivities.size() == 0;
        if (isBackground) {
            BKUtilLogger.showInfoLog(BKUtilLogger.BK_DEBUG, "APP_STATUS App going to background");
            listener.onAppGoesBackground();
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (delegate != null) {
            delegate.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (delegate != null) {
            delegate.onActivityDestroyed(activity);
        }
    }

    public interface BKAppStatusListener {
        public void onAppComesForeground(Activity activity);

        public void onAppGoesBackground();

        public void onAppRemovedFromRecentsList();
    }

    /**
     * Clears the tracking so the next activity start is reported as coming to the foreground, then
     * tells the listener.
     */
    public void onTaskRemoved() {
        foregroundActivities.clear();
        BKUtilLogger.showInfoLog(BKUtilLogger.BK_DEBUG, "APP_STATUS App Killed from recent apps");
        listener.onAppRemovedFromRecentsList();
    }

    /**
     * Uses the application context so the registration lasts beyond the given activity or context.
     * The delegate may be null.
     */
    public void register(Context context, BKAppStatusListener listener, Application.ActivityLifecycleCallbacks activityCallbacks) {
        Application app = (Application) context.getApplicationContext();
        this.listener = listener;
        this.delegate = activityCallbacks;
        app.registerActivityLifecycleCallbacks(this);
        BKAppStatusService.start(context);
    }

    public void register(Context context, BKAppStatusListener listener) {
        register(context, listener, null);
    }

    /**
     * The listener, the delegate and the tracked names are kept, so a later register starts with
     * any entries that were left.
     */
    public void unregister(Context context) {
        Application app = (Application) context.getApplicationContext();
        app.unregisterActivityLifecycleCallbacks(this);
        BKAppStatusService.stop(context);
    }
}
