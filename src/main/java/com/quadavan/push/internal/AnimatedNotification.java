/*
 * Decodes a GIF file into frames, then animates one notification by rebuilding and reposting it
 * under a single id for each frame. Subclasses supply the content view and the notification built
 * around it. show wraps them in a FrameAnimator and registers that animator in
 * GifNotificationDeleteReceiver.animations under the notification id. A frame is posted only while
 * its animator is still the registered entry, so removing the entry (when the loops finish or on
 * dismissal) stops further reposts. Registration happens before start, so frames delivered after
 * start pass that check.
 */
package com.quadavan.push.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.quadavan.core.log.SdkLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A notification whose image plays the frames of a GIF file, posted again for each frame until the GIF's
 * loops are done or {@link GifNotificationDeleteReceiver#stopAnimation(int)} stops it.
 */
public abstract class AnimatedNotification {

    private final NotificationManager notificationManager;

    public AnimatedNotification(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    protected abstract RemoteViews createContentView();

    protected abstract Notification createNotification(RemoteViews contentView, int notificationId);

    /**
     * Throws FileNotFoundException when the path cannot be opened. A file that decodes to zero
     * frames is only logged, and nothing is posted.
     */
    public void show(String gifPath, final int imageViewId) throws FileNotFoundException {
        FrameSource frameSource = new FrameSource();
        InputStream in = new FileInputStream(gifPath);
        try {
            frameSource.read(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (frameSource.getFrameCount() == 0) {
            SdkLogger.error("Invalid gif image: " + gifPath);
            return;
        }
        // One id covers the whole animation: every frame replaces the same notification, and the
        // same id is the key in the shared map.
        final int notificationId = PushUtils.generateNotificationId();
        final int loopCount = frameSource.getLoopCount();
        FrameAnimator animator = new FrameAnimator(frameSource) {
            private int loops;
            private boolean shown;

            @Override
            protected void onFrame(int index, Bitmap bitmap, int duration, int frameCount) {
                RemoteViews contentView = createContentView();
                contentView.setImageViewBitmap(imageViewId, bitmap);
                Notification notification = createNotification(contentView, notificationId);
                // From the second post on, FLAG_ONLY_ALERT_ONCE keeps each repost of the
                // still-showing notification from sounding or vibrating again.
                if (shown) {
                    notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                }
                synchronized (GifNotificationDeleteReceiver.animations) {
                    // The identity check and notify run under the map lock. A frame that races
                    // with stopAnimation is therefore dropped instead of reposting a notification
                    // that was just cancelled.
                    if (GifNotificationDeleteReceiver.animations.get(notificationId) != this) {
                        return;
                    }
                    notificationManager.notify(notificationId, notification);
                }
                shown = true;
                // A loop counts as done when the last frame index has been posted, and loopCount 0
                // never stops here. Example: loopCount 2 and 3 frames stops after index 2 is shown
                // the second time, which is the sixth post.
                if (index == frameCount - 1 && loopCount > 0 && ++loops >= loopCount) {
                    GifNotificationDeleteReceiver.stopAnimation(notificationId);
                }
            }
        };
        synchronized (GifNotificationDeleteReceiver.animations) {
            GifNotificationDeleteReceiver.animations.put(notificationId, animator);
        }
        animator.start();
    }
}
