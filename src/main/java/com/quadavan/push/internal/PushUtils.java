package com.quadavan.push.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.core.util.DeviceUtils;
import com.quadavan.push.PushSettings;

public class PushUtils {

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

    public static int generateNotificationId() {
        return ((int) (System.currentTimeMillis() % 2147483647) % 1000);
    }

    public static int generateRequestCode() {
        return (int) (System.currentTimeMillis() % 2147483647);
    }

    public static String getChannelId(Context context) {
        return PushSettings.settings != null ? PushSettings.settings.getChannelId(context) : "";
    }

    public static String getNotificationTitle(Bundle bundle, Context context) {
        String title = DeviceUtils.getAppName(context);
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
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent createDeleteIntent(String action, int notificationId, Context context) {
        Intent intent = new Intent(context, DeleteReceiver.class);
        intent.setAction(action);
        intent.putExtra("notificationId", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
