package com.ralberex.app.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.SdkTestSupport;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Base of the push tests (one class per job, as each class gets a fresh app process): the stand-in, a push as GCM
 * delivers it, the notification the SDK posts, what the SDK stored and sent.
 */
abstract class PushTestSupport extends StandInTest {

    Application app;
    NotificationManager manager;
    ShadowNotificationManager notifications;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Waits until the app's SDK session is authenticated. */
    void waitForSdk() throws Exception {
        TestSupport.waitUntil("the SDK authenticated", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return QuadaVan.getBKInstance().isBkAuthenticated();
            }
        });
    }

    /** Broadcasts a push with the bk key as GCM does (action and category as the manifest declares), with the stand-in's bundle if named. */
    void receivePush(String msgId, String bundleName) {
        // Action and category must match the manifest's receiver filter, or the broadcast reaches
        // no one.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(app.getPackageName());
        push.putExtra("bk", msgId);
        push.putExtra("title", "Wake up");
        push.putExtra("alert", "Your buddies are up");
        // Without a bundle the SDK posts a plain text push. With "push-gif-v1", the URL is
        // <base>/bundles/push-gif-v1.zip and fileName is "push-gif-v1".
        if (bundleName != null) {
            push.putExtra("bundle_url", server.getBaseUrl() + "/bundles/" + bundleName + ".zip");
            push.putExtra("fileName", bundleName);
        }
        app.sendBroadcast(push);
    }

    Notification waitForNotification() throws Exception {
        TestSupport.waitUntil("the push notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly one notification; callers then read index 0.
                return notifications.size() == 1;
            }
        });
        return notifications.getAllNotifications().get(0);
    }

    /** Taps the view of the notification and gives the push action the SDK broadcast to the app. */
    Intent click(View notificationView, int id) {
        // Cleared first, so only broadcasts caused by this click are searched.
        shadowOf(app).clearBroadcastIntents();
        notificationView.findViewById(id).performClick();
        idle();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The push action's name is the app's package followed by ".BkPushAction".
            if ((app.getPackageName() + ".BkPushAction").equals(sent.getAction())) {
                return sent;
            }
        }
        // Fails with every broadcast sent, to show what came instead.
        throw new AssertionError("no push action in " + shadowOf(app).getBroadcastIntents());
    }

    /** Lets the animation of a GIF notification run a moment, then tells whether it posted its notification again. */
    boolean reposted() throws Exception {
        // A real 300 ms sleep gives the animation's timing a chance to post again. idle() then
        // runs what reached the main looper.
        Thread.sleep(300);
        idle();
        // Any notification at all counts, since the tap or delete left none.
        return notifications.size() > 0;
    }

    Intent nextStartedActivity() throws Exception {
        // This one-slot array carries the intent out of the anonymous Callable.
        // getNextStartedActivity also removes the intent it returns, so each call yields the next
        // screen.
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil("a screen started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The notification's RemoteViews as the system shows them. */
    View apply(RemoteViews remoteViews) {
        // The views are inflated into a FrameLayout parent, as a host view would hold them.
        return remoteViews.apply(app, new FrameLayout(app));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean hasBitmap(View view, int id) {
        return ((ImageView) view.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    void idle() {
        // Runs only tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int count(String sql) {
        // Opens the SDK's "QuadaVan" database read-only and closes it even when the query throws.
        File path = app.getDatabasePath("QuadaVan");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = db.rawQuery(sql, null);
            int count = c.getCount();
            c.close();
            return count;
        } finally {
            db.close();
        }
    }

    /** Sends the SDK's stored events now and gives the params (param1) of those of the subtype the stand-in received. */
    List<JSONObject> sentEvents(int subEvent) throws Exception {
        // Keeps only the events whose subtype matches subEvent.
        return SdkTestSupport.params(SdkTestSupport.sentEvents(server), subEvent);
    }
}
