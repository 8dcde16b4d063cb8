/*
 * Sends the app pushes as broadcasts with the GCM receive action and checks what each type does:
 * session_expire logs out to the tutorial screen, deleted_alarm removes the stored alarm and its
 * card, badge_count updates the buzz tab unless another uid is named, chat posts a notification
 * that opens the chat, and user_level_reached unlocks a ringtone and shows a popup. The last test
 * starts the home screen with an app link bundle and expects the alarm's details. push() runs
 * LoggedInSupport.pass(10) after each broadcast, before the test checks what followed.
 */
package com.ralberex.app.notifications;

import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.register;
import static com.ralberex.app.LoggedInSupport.rows;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.SlideTutorialActivity;
import com.ralberex.StandInTest;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** §1.16, §1.14: what GCMUpdates does with the app's own pushes, and a Facebook App Link opening an alarm. */
@RunWith(RobolectricTestRunner.class)
public class GcmUpdatesTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionExpirePushLogsOut() throws Exception {
        logIn(server, "expiring@example.com", "Ed Expire");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // The message text is carried on to the tutorial screen in its Bundle extra.
        push("content_available", "yes", "type", "session_expire", "msg", "Your session has expired");

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SlideTutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Your session has expired", next.getBundleExtra("Bundle").getString("message"));
        // The stored userId is cleared to an empty string.
        assertEquals("", SharedPreferencesUtils.readString(context, "userId", ""));
        assertTrue(home.isFinishing());
    }

    @Test
    public void deletedAlarmPushRemovesTheStoredAlarm() throws Exception {
        String me = logIn(server, "deleted@example.com", "Del Dee");
        // The alarm is one hour ahead, in seconds, so it shows as an upcoming card.
        String alarmId = api(server, "alarm/create.json", "user_id", me, "name", "Gone soon", "description", "", "category", "solo",
                "alarm_date", String.valueOf(System.currentTimeMillis() / 1000 + 3600), "frequency", "just once",
                "content_type", "just ring", "privacy", "public").getJSONObject("alarmDetails").getString("alarm_id");
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        waitForText(home.findViewById(R.id.realtabcontent), "Gone soon");
        // Deleted on the server first, so only the push tells the app.
        api(server, "alarm/delete.json", "user_id", me, "alarm_id", alarmId);

        // Cleared so sent() sees only broadcasts caused by this push.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        push("content_available", "yes", "type", "deleted_alarm", "id", alarmId);
        // The alarm id is put into the SQL text; zero rows means the local copy is gone.
        waitForRows("select * from Alarm where alarmId = '" + alarmId + "'", 0);
        assertTrue(sent("com.ralberex.alarm.delete"));
        LoggedInSupport.waitUntil("card gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoggedInSupport.shown(home.findViewById(R.id.realtabcontent), "Gone soon") == null;
            }
        });
    }

    @Test
    public void badgeCountPushCountsOnTheBuzzTabUnlessForAnotherUser() throws Exception {
        logIn(server, "badged@example.com", "Bea Badge");
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // A uid of another user must leave the count alone; it must read "0", not the empty
        // default, so a value is already stored.
        push("content_available", "yes", "type", "badge_count", "badge_count", "3", "uid", "someone-else");
        assertEquals("0", SharedPreferencesUtils.readString(context, "notificationCount", ""));

        // Without a uid the count is taken as the logged-in user's and shows on the buzz tab.
        push("content_available", "yes", "type", "badge_count", "badge_count", "3");
        LoggedInSupport.waitUntil("count on the tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(((TextView) home.buzzLayout.findViewById(R.id.count)).getText().toString());
            }
        });
    }

    @Test
    public void chatPushPostsANotificationThatOpensTheChat() throws Exception {
        logIn(server, "chatty@example.com", "Cat Chat");
        push("type", "chat", "msg", "Bob: are you up?", "title", "Bob");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The chat notification is read under id 4, and the second push below must replace it
        // under that id.
        Notification n = shadowOf(manager).getNotification(4);
        assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob: are you up?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RalberexHomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("chat", open.getStringExtra("type"));
        // Each chat push adds one to the stored count.
        assertEquals(1, SharedPreferencesUtils.readInteger(context, "count", 0));

        // With no logged-in user, the next chat notification opens the tutorial screen instead of
        // the home screen.
        SharedPreferencesUtils.writeString(context, "userId", "");
        push("type", "chat", "msg", "Bob: still there?");
        assertEquals(SlideTutorialActivity.class.getName(),
                shadowOf(shadowOf(manager).getNotification(4).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void levelReachedPushShowsThePopupAndUnlocksTheLevelsRingtone() throws Exception {
        String me = register(server, "climber@example.com", "Cli Climb");
        // Game mode is switched on before the app logs in.
        api(server, "user/updateAppSettings.json", "user_id", me, "game_mode", "on");
        logIn("climber@example.com");
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // Before the push, the ringtone with AssetId 13 is stored as closed.
        waitForRows("select * from Ringtone where AssetId = 13 and asset_type = 'closed'", 1);

        push("content_available", "yes", "type", "user_level_reached", "id", "2", "msg", "level 2");
        // The push turns that ringtone's row to open and stores the level number from the push id.
        waitForRows("select * from Ringtone where AssetId = 13 and asset_type = 'open'", 1);
        assertEquals(2, SharedPreferencesUtils.readInteger(context, "levelnumber", 0));
        waitForText(home.findViewById(android.R.id.content), "You reached level 2");
    }

    @Test
    public void facebookAppLinkOpensTheAlarmsDetails() throws Exception {
        // The alarm belongs to a user who is only registered, so the app views someone else's
        // alarm.
        String bob = register(server, "linker@example.com", "Lin Ker");
        String alarmId = api(server, "alarm/create.json", "user_id", bob, "name", "Linked run", "description", "by the river",
                "category", "social", "alarm_date", String.valueOf(System.currentTimeMillis() / 1000 + 3600), "frequency", "just once",
                "content_type", "just ring", "privacy", "public", "no_of_people", "5").getJSONObject("alarmDetails").getString("alarm_id");
        logIn(server, "follower@example.com", "Fol Lower");

        Bundle appLink = new Bundle();
        // The link names the detail type, the alarm and its creator as query parameters; the
        // bundle goes in the al_applink_data extra.
        appLink.putString("target_url", "https://www.alarmapp.example?al_applink_data&type=alarmdetail&alarmID=" + alarmId
                + "&creatorID=" + bob + "&timeStamp=1");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class,
                new Intent().putExtra("al_applink_data", appLink)).setup().get();
        // The alarm's description appears once its details are shown.
        waitForText(home.findViewById(R.id.realtabcontent), "by the river");
        assertTrue(LoggedInSupport.shownFragment(home) instanceof SocialAlarmDetailsFragment);
    }

    /** A push as GCM delivers it to the app (action and category as the manifest declares). */
    private void push(String... keyValues) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The app's package name as category, matching how the push is addressed to this app.
        push.addCategory(context.getPackageName());
        // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            push.putExtra(keyValues[i], keyValues[i + 1]);
        }
        context.sendBroadcast(push);
        LoggedInSupport.pass(10);
    }

    private boolean sent(String action) {
        // Scans every broadcast recorded since the last clear for the action.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls until the query returns exactly count rows, failing on the waitUntil timeout
     * otherwise.
     */
    private static void waitForRows(final String sql, final int count) throws Exception {
        LoggedInSupport.waitUntil(sql, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(sql) == count;
            }
        });
    }
}
