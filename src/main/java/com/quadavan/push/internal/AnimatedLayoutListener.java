/*
 * Handles an action intent from a pushed notification. It stops any animation for that
 * notification, removes the notification, collapses system dialogs, and rebroadcasts the intent's
 * data inside the app's own package as a BkPushAction intent.
 */
package com.quadavan.push.internal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quadavan.core.log.SdkLogger;
import com.quadavan.push.PushSettings;

public class AnimatedLayoutListener extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // These defaults stay in place when the intent has no extras, so the notification with id
        // 0 is cancelled and empty strings are rebroadcast.
        String action = "";
        String nativeData = "";
        int notificationId = 0;
        if (intent.getExtras() != null) {
            SdkLogger.debug("animated listener");
            action = intent.getStringExtra("action");
            String bkJSONString = intent.getStringExtra("bundle");
            String layoutType = intent.getStringExtra("layoutType");
            nativeData = intent.getStringExtra("appData");
            notificationId = intent.getIntExtra("notificationId", 0);
            if (layoutType != null && layoutType.equals("animated-msg")) {
                GifNotificationDeleteReceiver.stopAnimation(notificationId);
                final int notifId = notificationId;
                // The no-argument Handler binds to the looper of the thread running onReceive,
                // normally the main thread, and repeats the cancel 250 ms after the immediate
                // cancel further down.
                Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    public void run() {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notifId);
                    }
                };
                handler.postDelayed(runnable, 250);
            }
            if (PushSettings.handler != null) {
                // The raw "bundle" extra, not the "action" extra, is passed as the action
                // argument.
                PushSettings.handler.onPushAction(context, bkJSONString);
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);
        Intent broadcastIntent = new Intent();
        // For a package named a.b the action is a.b.BkPushAction; "bk" is read again from the
        // intent and is null when there were no extras.
        broadcastIntent.setAction(context.getPackageName() + ".BkPushAction");
        broadcastIntent.putExtra("appData", nativeData);
        broadcastIntent.putExtra("actionData", action);
        broadcastIntent.putExtra("bk", intent.getStringExtra("bundle"));
        broadcastIntent.putExtra("BkLaunchOption", PushUtils.getChannelId(context));
        context.sendBroadcast(broadcastIntent);
    }
}
