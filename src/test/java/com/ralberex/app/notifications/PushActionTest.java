package com.ralberex.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.quadavan.R;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.ralberex.SlideTutorialActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A rich push's button, from the notification through the app's BKPushAction to the SDK's handling of the push. */
@RunWith(RobolectricTestRunner.class)
public class PushActionTest extends PushTestSupport {

    @Test
    public void buttonOpensTheAppTracksTheClickAndShowsThePushedActivity() throws Exception {
        // The push arrives only after the SDK session is authenticated.
        waitForSdk();
        receivePush("m-push", "push1-v1");
        Notification n = waitForNotification();
        View view = apply(n.bigContentView);

        Intent action = click(view, R.id.button1_layout);
        assertEquals("1", action.getStringExtra("actionId"));
        // A button tap removes the notification and deletes the push's unpacked bundle.
        assertEquals(0, notifications.size());
        assertFalse(new File(app.getFilesDir(), "bkEnhancedPush/push1-v1").exists());

        // the app opens its screen; the SDK fetches the pushed message (not in the inbox) and shows its activity
        assertEquals(SlideTutorialActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // nextStartedActivity consumes started screens in order, so the SDK's screen must come
        // right after the app's.
        Intent sdkScreen = nextStartedActivity();
        assertEquals(BKActivity.class.getName(), sdkScreen.getComponent().getClassName());
        assertEquals(BKActivityTypes.ACTIVITY_RATINGS.getValue(), sdkScreen.getBundleExtra("bundle").getInt("ActivityType"));
        // The fetched message is stored in the Inbox table exactly once.
        assertEquals(1, count("SELECT * FROM Inbox WHERE MessageID = 'm-push'"));

        // a tap on the body of another push: the SDK tracks it as received, without a button
        receivePush("p-tap", null);
        waitForNotification().contentIntent.send();
        idle();

        // Subtype 123 holds two events in order: the button click, then the body tap.
        List<JSONObject> events = sentEvents(123);
        assertEquals(2, events.size());
        assertEquals("m-push", events.get(0).getString("msgId"));
        assertEquals("1", events.get(0).getString("buttonId"));
        assertEquals("p-tap", events.get(1).getString("msgId"));
        // A body tap is tracked without any buttonId key.
        assertFalse(events.get(1).has("buttonId"));
    }
}
