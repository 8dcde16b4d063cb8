package com.ralberex.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.quadavan.R;
import com.quadavan.push.internal.GifNotificationDeleteReceiver;
import com.ralberex.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push whose bundle (push-gif-v1) is an animated GIF: the notification plays its frames until tapped or swiped away. */
@RunWith(RobolectricTestRunner.class)
public class GifPushTest extends PushTestSupport {

    @Test
    public void gifPushAnimatesUntilTappedOrDismissed() throws Exception {
        receivePush("p-gif", "push-gif-v1");
        // waitForNextFrame returns only a copy that has FLAG_ONLY_ALERT_ONCE set, so the animation
        // is already running when it is tapped.
        Notification n = waitForNextFrame();
        assertEquals("bk_push", n.getChannelId());
        assertEquals(R.layout.push_banner_layout, n.contentView.getLayoutId());
        assertTrue(hasBitmap(apply(n.contentView), R.id.push_image));

        Intent tap = click(apply(n.contentView), R.id.push_image);
        assertEquals("p-gif", tap.getStringExtra("bk"));
        // False means the tap stopped the animation, because no frame came back within
        // reposted()'s wait.
        assertFalse(reposted());

        // the same push again, swiped away: GifNotificationDeleteReceiver stops the animation
        receivePush("p-gif", "push-gif-v1");
        n = waitForNextFrame();
        // Each frame re-posts with a delete intent aimed at GifNotificationDeleteReceiver.
        assertEquals(GifNotificationDeleteReceiver.class.getName(), shadowOf(n.deleteIntent).getSavedIntent().getComponent().getClassName());
        // as the system delivers it (each frame replaces the PendingIntent, so the one of this copy is already cancelled)
        app.sendBroadcast(shadowOf(n.deleteIntent).getSavedIntent());
        idle();
        assertFalse(reposted());
    }

    /** Waits until the animation has posted a frame after its first (those alert only once). */
    private Notification waitForNextFrame() throws Exception {
        // A single notification flagged alert-once is a later frame, not the first.
        TestSupport.waitUntil("the next frame", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.size() == 1
                        && (notifications.getAllNotifications().get(0).flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0;
            }
        });
        return notifications.getAllNotifications().get(0);
    }
}
