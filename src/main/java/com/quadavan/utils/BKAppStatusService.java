/*
 * Runs a start-only background service whose job is to watch connectivity broadcasts while it is
 * alive. When the network comes back, it refreshes user info and sends pending responses. The
 * receiver is registered in onCreate and unregistered in onDestroy. BKAppStatusUtil starts and
 * stops the service through start and stop, and the service forwards the task-removed event back
 * to that singleton.
 */
package com.quadavan.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.quadavan.UserInfoManager;
import com.quadavan.apirequests.OpinionSubmitRequest;

public final class BKAppStatusService extends Service {

    /**
     * Remembers the state from the previous broadcast so uploads happen only on an
     * offline-to-online change, not on every broadcast.
     */
    private static final class ConnectivityReceiver extends BroadcastReceiver {
        private boolean wasNetworkAvailable;

        private ConnectivityReceiver(boolean wasNetworkAvailable) {
            this.wasNetworkAvailable = wasNetworkAvailable;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // EXTRA_NO_CONNECTIVITY is true when there is no network. The default of false
                // means a broadcast without the extra counts as connected.
                boolean isNetworkAvailable = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                BKUtilLogger.showDebugLog(BKUtilLogger.BK_DEBUG, "networkAvailable: " + isNetworkAvailable + "  networkAvailabePreviousState: " + "" + !wasNetworkAvailable + "   BKNetwork.isNetworkAvailable(context): " + NetworkUtils2.isNetworkAllowed(context));

                // Uploads only when three things hold: the broadcast reports a network, the
                // previous state was offline, and NetworkUtils2 allows network use.
                if (isNetworkAvailable && !wasNetworkAvailable && NetworkUtils2.isNetworkAllowed(context)) {
                    BKUtilLogger.showDebugLog(BKUtilLogger.BK_DEBUG, "Network connected. Sending PendingUserInfo and PendingActivityResponses to server." );
                    UserInfoManager userInfo = new UserInfoManager(context);
                    userInfo.refreshUserInfo();
                    OpinionSubmitRequest opinionSubmitRequest = new OpinionSubmitRequest(context);
                    opinionSubmitRequest.sendPendingResponses();
                    wasNetworkAvailable = true;
                } else {
                    wasNetworkAvailable = false;
                }
            }
        }
    }

    private BroadcastReceiver connectivityReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY, the system does not recreate the service after killing the
        // process, so the receiver stays unregistered until start is called again.
        return START_NOT_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so it cannot be bound.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Lets BKAppStatusUtil clear its foreground tracking and notify its listener when the task
        // is swiped away.
        BKAppStatusUtil.getInstance().onTaskRemoved();
    }

    private static Intent newIntent(Context context) {
        return new Intent(context, BKAppStatusService.class);
    }

    public static void start(Context context) {
        context.startService(newIntent(context));
    }

    public static void stop(Context context) {
        context.stopService(newIntent(context));
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The initial state comes from NetworkUtils2, not from a broadcast. If the network is
        // already usable here, the first connected broadcast falls into the else branch and does
        // not upload.
        connectivityReceiver = new ConnectivityReceiver(NetworkUtils2.isNetworkAllowed(this));
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset stop a repeated onDestroy from unregistering twice, which would
        // throw IllegalArgumentException.
        if (connectivityReceiver != null) {
            this.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

}
