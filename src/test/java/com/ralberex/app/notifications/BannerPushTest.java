/*
 * Delivers the push-banner-v1 bundle through PushTestSupport and checks the posted notification:
 * it uses the bk_push channel, its collapsed view is the banner layout with a bitmap in
 * push_image, and tapping that image yields an intent with the push id p-banner and no actionId.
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

/** A push whose bundle (push-banner-v1) is a banner: the notification shows the banner image, a tap opens the push. */
@RunWith(RobolectricTestRunner.class)
public class BannerPushTest extends PushTestSupport {

    @Test
    public void bannerPushShowsTheBannerImage() throws Exception {
        receivePush("p-banner", "push-banner-v1");
        Notification n = waitForNotification();

        assertEquals("bk_push", n.getChannelId());
        assertEquals(R.layout.push_banner_layout, n.contentView.getLayoutId());
        View view = apply(n.contentView);
        assertTrue(hasBitmap(view, R.id.push_image));

        Intent tap = click(view, R.id.push_image);
        assertEquals("p-banner", tap.getStringExtra("bk"));
        assertNull(tap.getStringExtra("actionId"));
        // After the tap the test expects no notifications left in the list.
        assertEquals(0, notifications.size());
    }
}
