/*
 * Delivers the push1-v1 bundle and checks the expanded view of the notification on the bk_push
 * channel: title, message and image, plus two buttons with their labels. Clicking each button's
 * layout yields an intent carrying the push id, that button's actionData and its actionId, while
 * the image gives empty actionData and no actionId.
 */
package com.ralberex.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.quadavan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push whose bundle (push1-v1) is a big image with two buttons: its expanded view and one action per button. */
@RunWith(RobolectricTestRunner.class)
public class BigImagePushTest extends PushTestSupport {

    @Test
    public void bigImagePushShowsItsImageAndOneActionPerButton() throws Exception {
        receivePush("p-big", "push1-v1");
        Notification n = waitForNotification();

        assertEquals("bk_push", n.getChannelId());
        // The buttons live in the expanded view, so bigContentView is inflated here rather than
        // contentView.
        assertEquals(R.layout.big_image_new_2, n.bigContentView.getLayoutId());
        View view = apply(n.bigContentView);
        assertEquals("Wake up", text(view, R.id.push_title_text));
        assertEquals("Your buddies are up", text(view, R.id.push_msg_text));
        assertTrue(hasBitmap(view, R.id.push_image));
        assertEquals("Snooze", text(view, R.id.button1_text));
        assertTrue(hasBitmap(view, R.id.button1));
        assertEquals("Open", text(view, R.id.button2_text));

        // each button hands the app its own action, the image none
        Intent first = click(view, R.id.button1_layout);
        assertEquals("p-big", first.getStringExtra("bk"));
        assertEquals("snooze", first.getStringExtra("actionData"));
        assertEquals("1", first.getStringExtra("actionId"));
        Intent second = click(view, R.id.button2_layout);
        assertEquals("open", second.getStringExtra("actionData"));
        assertEquals("2", second.getStringExtra("actionId"));
        Intent image = click(view, R.id.push_image);
        // The image click carries an empty actionData, not a missing one.
        assertEquals("", image.getStringExtra("actionData"));
        assertNull(image.getStringExtra("actionId"));
        // No notifications remain in the list after the clicks.
        assertEquals(0, notifications.size());
    }
}
