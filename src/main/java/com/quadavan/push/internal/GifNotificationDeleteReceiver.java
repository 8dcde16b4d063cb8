/*
 * Handles a broadcast carrying a notification id in the "gifNotificationId" extra: it stops that
 * id's frame animator and cancels the notification. The static map is shared with
 * AnimatedNotification, which registers animators in it and posts frames only while its entry is
 * present.
 */
package com.quadavan.push.internal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadavan.core.log.SdkLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Stops the animation of an animated (GIF) push notification when the user dismisses it.
 */
public class GifNotificationDeleteReceiver extends BroadcastReceiver {

    /**
     * Access is guarded by synchronizing on the map itself, since HashMap is not thread-safe.
     */
    static final Map<Integer, FrameAnimator> animations = new HashMap<Integer, FrameAnimator>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra gives id 0.
        int notificationId = intent.getIntExtra("gifNotificationId", 0);
        stopAnimation(notificationId);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        SdkLogger.debug("GifNotificationDeleteReceiver notify" + notificationId);
    }

    /**
     * The animator is removed under the lock but stopped outside it. An id that is already gone
     * does nothing, so a second call is harmless.
     */
    public static void stopAnimation(int notificationId) {
        FrameAnimator animator;
        synchronized (animations) {
            animator = animations.remove(notificationId);
        }
        if (animator != null) {
            animator.stop();
        }
    }
}
