/*
 * Robolectric tests that follow an alarm from the moment it rings. Each test logs a user in
 * against the server field, creates an alarm through server calls or AlarmServices, and copies it
 * into the app's database with sync. It then sends the AlarmReceiver broadcast, or fires the
 * scheduled AlarmManager alarm, and builds each screen that gets started in turn. Work runs off
 * the test thread, so the helpers poll with TestSupport.waitUntil. receiverAlarm finds the single
 * scheduled alarm aimed at AlarmReceiver, which the tests use to check trigger times after snooze,
 * repeat and boot, while points and snooze counts are read back from the server profile.
 */
package com.ralberex.app.alarm;

import static com.ralberex.app.LoggedInSupport.alarmAt;
import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.logInWithRingtone;
import static com.ralberex.app.LoggedInSupport.rows;
import static com.ralberex.app.LoggedInSupport.shown;
import static com.ralberex.app.LoggedInSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.services.AlarmService;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest extends StandInTest {


    /**
     * Runs before each test so every data source given to MediaPlayer reports as playable, with a
     * 60000 ms duration and no preparation delay; without it the ringing screen could not play its
     * ringtone or video.
     */
    @Before
    public void playableMedia() {
        // the device plays every sound and video it is given
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    @Test
    public void firedSoloAlarmRingsAndHoldToGoShowsFinalScreen() throws Exception {
        // The alarm is due at the current minute, so the ringing screen shows it as due now.
        String me = logInWithRingtone(server, "ring@example.com", "Test User");
        String alarmId = alarmAt(server, me, "Wake up", "solo", "just ring", "just once", justNow());
        sync(me);

        // The broadcast is sent directly instead of waiting for AlarmManager, so the test does not
        // depend on the wall clock reaching the trigger time.
        AlarmScreenActivity ringing = ring(alarmId);
        assertEquals("Wake up", text(ringing, R.id.alarm_name));
        ringing.findViewById(R.id.hold_to_save).performClick();
        // Advances the main looper clock by one second so that work the hold button posted with a
        // delay runs before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlarmFlowActivity flow = follow(ringing, AlarmFlowActivity.class);

        // The flow activity shows its current step as the fragment in realtabcontent; after a solo
        // alarm is saved, that step must be the final screen.
        final Fragment last = flow.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(last instanceof AlarmFinalActivity);
        assertEquals("Wake up", ((TextView) last.getView().findViewById(R.id.screen_title)).getText().toString());
        final String earned = flow.getString(R.string.solo_ticktock, "10");
        // The earned-points text is filled in after a server round trip, so the test polls the
        // fragment's views for it.
        TestSupport.waitUntil("tic-tocs earned shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(last.getView(), earned) != null;
            }
        });
        assertEquals("10", tictocs(me));
        // A just-once alarm that has rung and been saved must leave no row in the local Alarm
        // table.
        assertEquals(0, rows("select * from Alarm where alarmId = '" + alarmId + "'"));
    }

    @Test
    public void joinedSocialAlarmDismissedGoesToFinalScreenWithoutWakeUp() throws Exception {
        String bob = logInWithRingtone(server, "bob-ring@example.com", "Test User");
        String me = logInWithRingtone(server, "dismiss@example.com", "Test User");
        // The alarm belongs to the other user, is social and allows 4 people; the current user
        // only joins it.
        String alarmId = alarmAt(server, bob, "Team call", "social", "just ring", "just once", justNow(), "no_of_people", "4");
        // Accepting the join is what puts the other user's alarm into this user's synced list, so
        // ring can find it locally.
        api(server, "alarm/toggleJoin.json", "user_id", me, "alarm_id", alarmId, "status", "accepted");
        sync(me);

        AlarmScreenActivity ringing = ring(alarmId);
        assertEquals("Team call", text(ringing, R.id.alarm_name));
        ringing.findViewById(R.id.cancel).performClick();
        AlarmFlowActivity flow = follow(ringing, AlarmFlowActivity.class);

        // The dismissed path opens the same flow activity, marked with the cancel extra set to
        // true.
        assertTrue(flow.getIntent().getBooleanExtra("cancel", false));
        waitForRows("alarm removed", "select * from Alarm where alarmId = '" + alarmId + "'", 0);
        // Dismissing earns nothing, so the profile count stays at "0".
        assertEquals("0", tictocs(me));
    }

    @Test
    public void snoozeRingsAgainFiveMinutesLaterAtMostTwice() throws Exception {
        String me = logInWithRingtone(server, "snooze@example.com", "Test User");
        String alarmId = alarmAt(server, me, "Lazy", "solo", "just ring", "just once", justNow());
        sync(me);

        AlarmScreenActivity ringing = ring(alarmId);
        // Snoozes three times. The first two snoozes must each schedule a new ring about five
        // minutes later, and the third must schedule nothing.
        for (int snoozes = 1; snoozes <= 3; snoozes++) {
            long snoozedAt = System.currentTimeMillis();
            ringing.findViewById(R.id.snooze).performClick();
            // Snoozing closes the ringing screen; waiting for that lets the snooze alarm be
            // scheduled before AlarmManager is read.
            waitForFinish(ringing);
            ShadowAlarmManager.ScheduledAlarm again = receiverAlarm();
            if (snoozes == 3) {
                assertEquals(null, again);
                break;
            }
            // Whole minutes between the click and the new trigger, rounded down. A trigger 299500
            // ms after snoozedAt gives 4, so both 4 and 5 are accepted to allow for rounding on
            // either side.
            long inMinutes = (again.triggerAtTime - snoozedAt) / 60000;
            assertTrue("rings again in " + inMinutes + " minutes", inMinutes >= 4 && inMinutes <= 5);
            // Fires the snooze alarm as AlarmManager would, so the ringing screen starts again and
            // can be snoozed once more.
            shadowOf(alarmManager()).fireAlarm(again);
            ringing = ringingScreen();
        }
        // The server counts only the two snoozes that scheduled a new ring.
        assertEquals("2", api(server, "user/profileDetails.json", "user_id", me, "other_user_id", me).getJSONObject("userDetails").getString("snooze_count"));
    }

    @Test
    public void pictureAlarmShowsItsPictureThenTheFinalScreen() throws Exception {
        String me = logInWithRingtone(server, "picture@example.com", "Test User");
        // A one-element array lets the anonymous callback hand the created alarm back to the test
        // thread.
        final RalberexAlarm[] created = new RalberexAlarm[1];
        // Creates a solo, once-only picture alarm due now, with an 8x8 bitmap as its picture and
        // "Look outside" as its description.
        app().getAlarmServices().createAlarmOfType("", null, "", false, "solo", me, String.valueOf(justNow()), "Sunrise photo", "",
                "just once", "", "", "", "", "", "", "public", "", "picture", "Look outside", "",
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "", "", "gmt", "", "", "no", new RalberexServices.IServiceCallBack() {
                    @Override
                    public void jobDone(byte resultCode, Object data) {
                        created[0] = (RalberexAlarm) data;
                    }
                }, null);
        TestSupport.waitUntil("picture alarm created", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return created[0] != null;
            }
        });

        AlarmScreenActivity ringing = ring(created[0].getAlarmId());
        ringing.findViewById(R.id.hold_to_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For a picture alarm, hold-to-save opens the picture screen before the flow.
        ShowAlarmPictureActivty content = follow(ringing, ShowAlarmPictureActivty.class);

        NetworkImageView picture = (NetworkImageView) content.findViewById(R.id.alarm_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The picture's URL must point under the server's /media/ path, which is where the
        // uploaded bitmap is served from.
        assertTrue(picture.getImageURL(), picture.getImageURL().startsWith(server.getBaseUrl() + "/media/"));
        assertEquals("Look outside", text(content, R.id.alarm_description));
        // Going back from the picture continues to the flow, which awards the points; they are
        // polled for because they arrive after a server call.
        content.onBackPressed();
        follow(content, AlarmFlowActivity.class);
        waitForTictocs(me, "10");
    }

    @Test
    public void dailyAlarmRingingInBackgroundNotifiesThenIsArmedForTomorrow() throws Exception {
        String me = logInWithRingtone(server, "daily@example.com", "Test User");
        // The trigger time is two seconds ahead in epoch seconds and is not rounded to the minute.
        long at = System.currentTimeMillis() / 1000 + 2;
        alarmAt(server, me, "Every morning", "solo", "just ring", "every day", at);
        sync(me);
        ShadowAlarmManager.ScheduledAlarm scheduled = receiverAlarm();
        // The scheduled trigger is the alarm's own second in milliseconds, e.g. at = 1000 gives
        // 1000000.
        assertEquals(at * 1000, scheduled.triggerAtTime);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        // Reports the app's process as cached, so the receiver treats the app as being in the
        // background when the alarm fires.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
        // Sleeps until half a second past the alarm time, so the real clock has passed it when the
        // alarm fires.
        Thread.sleep(at * 1000 - System.currentTimeMillis() + 500);
        shadowOf(alarmManager()).fireAlarm(scheduled);
        final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("alarm notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).getAllNotifications().size() == 1;
            }
        });
        assertEquals("Every morning", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // After 34 seconds of main looper time, the notification must have been removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // Tomorrow's occurrence in epoch seconds, rounded down to the minute. For example, at =
        // 1000 gives 87400, then 87400 / 60 * 60 = 87360.
        long tomorrow = (at + 86400) / 60 * 60;
        // The row's nextAlarmDate is stored as seconds in text, while the re-armed AlarmManager
        // trigger is the same moment in milliseconds.
        waitForRows("next occurrence stored", "select * from Alarm where nextAlarmDate = '" + tomorrow + "'", 1);
        assertEquals(tomorrow * 1000, receiverAlarm().triggerAtTime);
    }

    /**
     * Same as the background case, but with the default process state, so the ringing screen opens
     * instead of a notification.
     */
    @Test
    public void dailyAlarmRingingOnScreenIsArmedForTomorrow() throws Exception {
        String me = logInWithRingtone(server, "screen-daily@example.com", "Test User");
        long at = System.currentTimeMillis() / 1000 + 2;
        alarmAt(server, me, "Every day", "solo", "just ring", "every day", at);
        sync(me);
        Thread.sleep(at * 1000 - System.currentTimeMillis() + 500);
        shadowOf(alarmManager()).fireAlarm(receiverAlarm());

        AlarmScreenActivity ringing = ringingScreen();
        assertEquals("Every day", text(ringing, R.id.alarm_name));
        long tomorrow = (at + 86400) / 60 * 60;
        waitForRows("next occurrence stored", "select * from Alarm where nextAlarmDate = '" + tomorrow + "'", 1);
        assertEquals(tomorrow * 1000, receiverAlarm().triggerAtTime);
    }

    @Test
    public void bootRearmsRepeatingAlarmsSoTheyCanRing() throws Exception {
        String me = logInWithRingtone(server, "boot@example.com", "Test User");
        // Three hours after the current minute, so the alarm is still in the future when boot
        // re-arms it.
        long at = justNow() + 3 * 3600;
        String alarmId = alarmAt(server, me, "Gym", "solo", "just ring", "every day", at);
        sync(me);
        // Removes the scheduled ring, as after a reboot, so only the boot broadcast can bring it
        // back.
        alarmManager().cancel(receiverAlarm().operation);

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitUntil("alarm re-armed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return receiverAlarm() != null;
            }
        });
        // The re-armed ring must carry the same alarm id in its "id" extra.
        Intent ring = shadowOf(receiverAlarm().operation).getSavedIntent();
        assertEquals(alarmId, ring.getStringExtra("id"));
        Calendar rearmed = Calendar.getInstance();
        rearmed.setTimeInMillis(receiverAlarm().triggerAtTime);
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(at * 1000);
        // Compares only hour and minute in the default time zone, so the re-armed ring may fall on
        // a different day from the original.
        assertEquals(alarm.get(Calendar.HOUR_OF_DAY) + ":" + alarm.get(Calendar.MINUTE),
                rearmed.get(Calendar.HOUR_OF_DAY) + ":" + rearmed.get(Calendar.MINUTE));
    }

    @Test
    public void alarmServiceShowsTheNextAlarmInItsOngoingNotification() throws Exception {
        String me = logInWithRingtone(server, "service@example.com", "Test User");
        long at = justNow() + 2 * 3600;
        alarmAt(server, me, "Yoga", "solo", "just ring", "just once", at);
        sync(me);

        // Creates the service and calls onStartCommand with flags 0 and start id 1, as the system
        // would on start.
        final AlarmService service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
        TestSupport.waitUntil("ongoing notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).getLastForegroundNotification() != null;
            }
        });
        // The ongoing notification is posted in the foreground with id 9.
        assertEquals(9, shadowOf(service).getLastForegroundNotificationId());
        String text = shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
        // The notification text starts with the quoted name of the next alarm and includes its
        // time as formatted by getAlarmTime with false.
        assertTrue(text, text.startsWith("'Yoga'") && text.contains(RalberexAlarmUtils.getAlarmTime(String.valueOf(at), false)));
        assertEquals(at * 1000, receiverAlarm().triggerAtTime);
    }

    // ---- helpers

    private static long justNow() {
        // Current epoch seconds, rounded down to the minute; for example, 1000 gives 960.
        long now = System.currentTimeMillis() / 1000;
        return now - now % 60;
    }

    /** Stores the user's alarms in the app's DB through AlarmServices.getMyAlarms, as the home feed does. */
    private static void sync(String userId) throws Exception {
        // A one-element flag lets the anonymous callback signal the polling loop; the result code
        // is ignored, so any finished call counts as stored.
        final boolean[] done = new boolean[1];
        app().getAlarmServices().getMyAlarms(userId, "all", "yes", "", "", new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte resultCode, Object data) {
                done[0] = true;
            }
        });
        TestSupport.waitUntil("alarms stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Delivers the alarm's broadcast as AlarmManager does (extra id) and builds the ringing screen AlarmReceiver starts. */
    private static AlarmScreenActivity ring(String alarmId) throws Exception {
        // An explicit Intent to AlarmReceiver with the alarm id in the "id" extra, which is the
        // same extra the scheduled rings carry.
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class).putExtra("id", alarmId));
        return ringingScreen();
    }

    /**
     * Polls the app for the next started activity, requires it to be AlarmScreenActivity, and
     * builds it through create, start and resume. The real-time sleep and the idle that follow let
     * the screen's delayed setup run.
     */
    private static AlarmScreenActivity ringingScreen() throws Exception {
        final Intent[] found = new Intent[1];
        TestSupport.waitUntil("ringing screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shadowOf(app()).getNextStartedActivity();
                return found[0] != null;
            }
        });
        assertEquals(AlarmScreenActivity.class.getName(), found[0].getComponent().getClassName());
        AlarmScreenActivity screen = Robolectric.buildActivity(AlarmScreenActivity.class, found[0]).setup().get();
        // the sleeper takes a moment before touching the screen (it refreshes the alarm from the server meanwhile)
        Thread.sleep(1000);
        // Runs the main-looper tasks that were posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        TestSupport.waitUntil(activity.getClass().getSimpleName() + " finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Like ringingScreen, but reads the activities started by the given screen and takes only the
     * next one, failing if it is not of the expected class.
     */
    private static <T extends Activity> T follow(final Activity from, Class<T> next) throws Exception {
        final Intent[] found = new Intent[1];
        TestSupport.waitUntil(next.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shadowOf(from).getNextStartedActivity();
                return found[0] != null;
            }
        });
        assertEquals(next.getName(), found[0].getComponent().getClassName());
        return Robolectric.buildActivity(next, found[0]).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The user's point count, read as text from the server profile.
     */
    private static String tictocs(String userId) throws Exception {
        return api(server, "user/profileDetails.json", "user_id", userId, "other_user_id", userId).getJSONObject("userDetails").getString("tictocs");
    }

    /**
     * Polls because points are awarded after server calls that finish later than the screen
     * change.
     */
    private static void waitForTictocs(final String userId, final String count) throws Exception {
        TestSupport.waitUntil(count + " tic-tocs", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return count.equals(tictocs(userId));
            }
        });
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The one AlarmManager alarm that rings through AlarmReceiver, or null. */
    private static ShadowAlarmManager.ScheduledAlarm receiverAlarm() {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            // The Intent saved in the scheduled PendingIntent; only those whose component is
            // AlarmReceiver count as ring alarms.
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                // A second matching alarm fails the test, so a non-null result is always the only
                // ring that is scheduled.
                assertEquals(null, found);
                found = a;
            }
        }
        return found;
    }

    private static RalberexApplication app() {
        // The test application is the app's own Application subclass, which gives access to
        // AlarmServices.
        return (RalberexApplication) RuntimeEnvironment.getApplication();
    }
}
