/*
 * Handles an action-button intent from an enhanced push. It cancels the notification, collapses
 * system dialogs, and rebroadcasts the action, data and button id as a BkPushAction intent inside
 * the app's package. It then deletes the per-action directory named in the intent under the
 * bkEnhancedPush storage folder.
 */
package com.quadavan.push.internal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavan.core.log.SdkLogger;
import com.quadavan.core.util.StreamUtils;

import java.io.File;
import java.io.IOException;

public class EnhancedPushListener extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String bkJSONString = intent.getStringExtra("bundle");
        // The id arrives under "notifId", unlike the "notificationId" key the other receivers
        // read; a missing extra gives 0.
        int notificationId = intent.getIntExtra("notifId", 0);
        String nativeData = intent.getStringExtra("appData");
        String action = intent.getStringExtra("action");
        String buttonId = intent.getStringExtra("buttonId");
        SdkLogger.debug("ActionButtonListener called notify bundle::" + bkJSONString + action + nativeData);
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        SdkLogger.debug("NotificationManager notify" + notificationId);
        Intent itStartDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(itStartDialogs);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(context.getPackageName() + ".BkPushAction");
        broadcastIntent.putExtra("appData", nativeData);
        broadcastIntent.putExtra("actionData", action);
        broadcastIntent.putExtra("bk", bkJSONString);
        broadcastIntent.putExtra("actionId", buttonId);
        broadcastIntent.putExtra("BkLaunchOption", PushUtils.getChannelId(context));
        context.sendBroadcast(broadcastIntent);
        // Deletion runs after the rebroadcast, so a failure here cannot stop the action from
        // reaching the app.
        deleteActionDirectory(context, intent);
    }

    private void deleteActionDirectory(Context context, Intent intent) {
        File extractDirectory;
        String direcoryName = intent.getStringExtra("actIdDirName");
        // A null or empty name deletes nothing.
        if (!TextUtils.isEmpty(direcoryName)) {
            File baseDirectory = new File(StreamUtils.getStorageDirectory(context)
                    + File.separator + "bkEnhancedPush");
            extractDirectory = new File(StreamUtils.getStorageDirectory(context)
                    + File.separator + "bkEnhancedPush" + File.separator + direcoryName);
            // Canonical paths resolve ".." and symbolic links, so the prefix test compares real
            // locations. "../other" resolves beside bkEnhancedPush and is rejected, and "a/b"
            // passes. "." resolves to the base itself, which lacks the trailing separator, so it
            // is rejected too.
            try {
                String basePath = baseDirectory.getCanonicalPath();
                String targetPath = extractDirectory.getCanonicalPath();
                if (!targetPath.startsWith(basePath + File.separator)) {
                    SdkLogger.error("Invalid action directory name: " + direcoryName);
                    return;
                }
                if (extractDirectory.exists()) {
                    StreamUtils.deleteRecursively(extractDirectory);
                }
            } catch (IOException e) {
                // If a canonical path cannot be computed, the error is printed and nothing is
                // deleted.
                e.printStackTrace();
            }
        }
    }
}
