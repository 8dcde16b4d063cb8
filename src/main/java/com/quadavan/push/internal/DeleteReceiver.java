/*
 * Cancels the notification whose id arrives in the "notificationId" extra and logs the id; without
 * that extra the id defaults to 0, so notification 0 is cancelled.
 */
package com.quadavan.push.internal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadavan.core.log.SdkLogger;

public class DeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", 0);
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        SdkLogger.debug("DeleteReceiver notify" + notificationId);
    }
}
