/*
 * Static helpers shared by the push notification code: icon and title lookup, notification ids and
 * PendingIntent request codes, delete intents, and placing notifications in the SDK's channel on
 * Android 8+.
 */
package com.quadavan.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.core.util.DeviceUtils;
import com.quadavan.push.PushSettings;

public class PushUtils {

    private static final String NOTIFICATION_CHANNEL_ID = "bk_push";

    /**
     * Returns the manifest application icon, or 0 if the package lookup fails.
     */
    public static int getAppIcon(Context context) {
        int iconId = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            iconId = packageManager.getApplicationInfo(context.getPackageName(),
                    0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return iconId;
    }

    /**
     * Yields only ids 0 to 999: a clock value of 1234567 ms gives 567. Ids therefore repeat, and a
     * post with a reused id replaces the earlier notification.
     */
    public static int generateNotificationId() {
        return ((int) (System.currentTimeMillis() % 2147483647) % 1000);
    }

    private static int lastRequestCode;

    // unique per call: PendingIntents built in the same millisecond would otherwise share one set of extras
    public static synchronized int generateRequestCode() {
        // Never below the clock and always above the last code: a last code of 5000 and a clock of
        // 4999 give 5001.
        lastRequestCode = Math.max(lastRequestCode + 1, (int) (System.currentTimeMillis() % 2147483647));
        return lastRequestCode;
    }

    public static String getChannelId(Context context) {
        // Empty string when no callback is registered.
        return PushSettings.pushCallback != null ? PushSettings.pushCallback.getSessionId(context) : "";
    }

    public static String getNotificationTitle(Bundle bundle, Context context) {
        String title = DeviceUtils.getAppName(context);
        // The bundle title wins only when present and non-empty; otherwise the app name is used.
        if (bundle
                .containsKey("title")
                && !TextUtils.isEmpty(bundle.getString("title"))) {
            title = bundle.getString("title");
        }
        return title;
    }

    public static PendingIntent createGifDeleteIntent(String action, int notificationId, Context context) {
        Intent intent = new Intent(context, GifNotificationDeleteReceiver.class);
        intent.setAction(action);
        intent.putExtra("gifNotificationId", notificationId);
        // The notification id doubles as the request code, and FLAG_CANCEL_CURRENT replaces any
        // earlier delete intent for that id.
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The same scheme for the non-animated layouts, sent to DeleteReceiver under the
     * notificationId extra.
     */
    public static PendingIntent createDeleteIntent(String action, int notificationId, Context context) {
        Intent intent = new Intent(context, DeleteReceiver.class);
        intent.setAction(action);
        intent.putExtra("notificationId", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    // Android 8+ posts a notification only in a channel: creates the SDK's channel and puts the builder in it
    public static void setChannel(Context context, Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(createChannel(context));
        }
    }

    // the same for a notification built with the support library, whose builder has no channel
    public static Notification setChannel(Context context, Notification notification) {
        if (Build.VERSION.SDK_INT >= 26) {
            return Notification.Builder.recoverBuilder(context, notification).setChannelId(createChannel(context)).build();
        }
        return notification;
    }

    /**
     * Called on every post. The channel uses the app name and default importance, and the platform
     * accepts creating it again with the same id.
     */
    private static String createChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                DeviceUtils.getAppName(context), NotificationManager.IMPORTANCE_DEFAULT));
        return NOTIFICATION_CHANNEL_ID;
    }
}
