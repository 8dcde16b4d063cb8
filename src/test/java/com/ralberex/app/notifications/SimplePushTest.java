/*
 * Sends a push that has no bundle and waits for the one notification the SDK posts. It then checks
 * the notification's channel, its title and text taken from the push's extras, a tap intent aimed
 * at EnhancedPushListener that carries the message id, and a delete intent whose DeleteReceiver
 * clears the notification.
 */
package com.ralberex.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.quadavan.push.internal.DeleteReceiver;
import com.quadavan.push.internal.EnhancedPushListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push with a bk key and no bundle: GCMUpdates hands it to the SDK, which posts a plain text notification. */
@RunWith(RobolectricTestRunner.class)
public class SimplePushTest extends PushTestSupport {

    @Test
    public void simplePushPostsATextNotificationInTheSdkChannel() throws Exception {
        receivePush("p-simple", null);
        Notification n = waitForNotification();

        assertNotNull(manager.getNotificationChannel("bk_push"));
        assertEquals("bk_push", n.getChannelId());
        assertEquals("Wake up", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your buddies are up", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The message id travels in the tap intent's "bundle" extra, not under the "bk" key the
        // push used.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EnhancedPushListener.class.getName(), tap.getComponent().getClassName());
        assertEquals("p-simple", tap.getStringExtra("bundle"));

        // swiped away: DeleteReceiver removes it
        assertEquals(DeleteReceiver.class.getName(), shadowOf(n.deleteIntent).getSavedIntent().getComponent().getClassName());
        n.deleteIntent.send();
        // Sending only queues the broadcast, and idling the main looper delivers it before the
        // count is checked.
        idle();
        assertEquals(0, notifications.size());
    }
}
