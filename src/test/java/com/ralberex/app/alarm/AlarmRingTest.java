package com.ralberex.app.alarm;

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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.AlarmService;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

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
        String me = logIn("ring@example.com");
        String alarmId = create(me, "Wake up", "solo", "just ring", "just once", justNow());
        sync(me);

        AlarmScreenActivity ringing = ring(alarmId);
        assertEquals("Wake up", text(ringing, R.id.alarm_name));
        ringing.findViewById(R.id.hold_to_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlarmFlowActivity flow = follow(ringing, AlarmFlowActivity.class);

        final Fragment last = flow.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(last instanceof AlarmFinalActivity);
        assertEquals("Wake up", ((TextView) last.getView().findViewById(R.id.screen_title)).getText().toString());
        final String earned = flow.getString(R.string.solo_ticktock, "10");
        TestSupport.waitUntil("tic-tocs earned shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(last.getView(), earned);
            }
        });
        assertEquals("10", tictocs(me));
        assertEquals(0, rows("select * from Alarm where alarmId = '" + alarmId + "'"));
    }

    @Test
    public void joinedSocialAlarmDismissedGoesToFinalScreenWithoutWakeUp() throws Exception {
        String bob = logIn("bob-ring@example.com");
        String me = logIn("dismiss@example.com");
        String alarmId = create(bob, "Team call", "social", "just ring", "just once", justNow(), "no_of_people", "4");
        api("alarm/toggleJoin.json", "user_id", me, "alarm_id", alarmId, "status", "accepted");
        sync(me);

        AlarmScreenActivity ringing = ring(alarmId);
        assertEquals("Team call", text(ringing, R.id.alarm_name));
        ringing.findViewById(R.id.cancel).performClick();
        AlarmFlowActivity flow = follow(ringing, AlarmFlowActivity.class);

        assertTrue(flow.getIntent().getBooleanExtra("cancel", false));
        waitForRows("alarm removed", "select * from Alarm where alarmId = '" + alarmId + "'", 0);
        assertEquals("0", tictocs(me));
    }

    @Test
    public void snoozeRingsAgainFiveMinutesLaterAtMostTwice() throws Exception {
        String me = logIn("snooze@example.com");
        String alarmId = create(me, "Lazy", "solo", "just ring", "just once", justNow());
        sync(me);

        AlarmScreenActivity ringing = ring(alarmId);
        for (int snoozes = 1; snoozes <= 3; snoozes++) {
            long snoozedAt = System.currentTimeMillis();
            ringing.findViewById(R.id.snooze).performClick();
            waitForFinish(ringing);
            ShadowAlarmManager.ScheduledAlarm again = receiverAlarm();
            if (snoozes == 3) {
                assertEquals(null, again);
                break;
            }
            long inMinutes = (again.triggerAtTime - snoozedAt) / 60000;
            assertTrue("rings again in " + inMinutes + " minutes", inMinutes >= 4 && inMinutes <= 5);
            shadowOf(alarmManager()).fireAlarm(again);
            ringing = ringingScreen();
        }
        assertEquals("2", api("user/profileDetails.json", "user_id", me, "other_user_id", me).getJSONObject("userDetails").getString("snooze_count"));
    }

    @Test
    public void pictureAlarmShowsItsPictureThenTheFinalScreen() throws Exception {
        String me = logIn("picture@example.com");
        final RalberexAlarm[] created = new RalberexAlarm[1];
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
        ShowAlarmPictureActivty content = follow(ringing, ShowAlarmPictureActivty.class);

        NetworkImageView picture = (NetworkImageView) content.findViewById(R.id.alarm_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertTrue(picture.getImageURL(), picture.getImageURL().startsWith(server.getBaseUrl() + "/media/"));
        assertEquals("Look outside", text(content, R.id.alarm_description));
        content.onBackPressed();
        follow(content, AlarmFlowActivity.class);
        waitForTictocs(me, "10");
    }

    @Test
    public void dailyAlarmRingingInBackgroundNotifiesThenIsArmedForTomorrow() throws Exception {
        String me = logIn("daily@example.com");
        long at = System.currentTimeMillis() / 1000 + 2;
        create(me, "Every morning", "solo", "just ring", "every day", at);
        sync(me);
        ShadowAlarmManager.ScheduledAlarm scheduled = receiverAlarm();
        assertEquals(at * 1000, scheduled.triggerAtTime);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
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

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        long tomorrow = (at + 86400) / 60 * 60;
        waitForRows("next occurrence stored", "select * from Alarm where nextAlarmDate = '" + tomorrow + "'", 1);
        assertEquals(tomorrow * 1000, receiverAlarm().triggerAtTime);
    }

    @Test
    public void dailyAlarmRingingOnScreenIsArmedForTomorrow() throws Exception {
        String me = logIn("screen-daily@example.com");
        long at = System.currentTimeMillis() / 1000 + 2;
        create(me, "Every day", "solo", "just ring", "every day", at);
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
        String me = logIn("boot@example.com");
        long at = justNow() + 3 * 3600;
        String alarmId = create(me, "Gym", "solo", "just ring", "every day", at);
        sync(me);
        alarmManager().cancel(receiverAlarm().operation);

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitUntil("alarm re-armed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return receiverAlarm() != null;
            }
        });
        Intent ring = shadowOf(receiverAlarm().operation).getSavedIntent();
        assertEquals(alarmId, ring.getStringExtra("id"));
        Calendar rearmed = Calendar.getInstance();
        rearmed.setTimeInMillis(receiverAlarm().triggerAtTime);
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(at * 1000);
        assertEquals(alarm.get(Calendar.HOUR_OF_DAY) + ":" + alarm.get(Calendar.MINUTE),
                rearmed.get(Calendar.HOUR_OF_DAY) + ":" + rearmed.get(Calendar.MINUTE));
    }

    @Test
    public void alarmServiceShowsTheNextAlarmInItsOngoingNotification() throws Exception {
        String me = logIn("service@example.com");
        long at = justNow() + 2 * 3600;
        create(me, "Yoga", "solo", "just ring", "just once", at);
        sync(me);

        final AlarmService service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
        TestSupport.waitUntil("ongoing notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).getLastForegroundNotification() != null;
            }
        });
        assertEquals(9, shadowOf(service).getLastForegroundNotificationId());
        String text = shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text, text.startsWith("'Yoga'") && text.contains(RalberexAlarmUtils.getAlarmTime(String.valueOf(at), false)));
        assertEquals(at * 1000, receiverAlarm().triggerAtTime);
    }

    // ---- helpers

    private static long justNow() {
        long now = System.currentTimeMillis() / 1000;
        return now - now % 60;
    }

    /** Creates the alarm on the stand-in as its creator's app does. */
    private static String create(String userId, String name, String category, String content, String frequency, long at,
            String... more) throws Exception {
        String[] fields = {"user_id", userId, "name", name, "description", "", "category", category, "alarm_date", String.valueOf(at),
                "frequency", frequency, "content_type", content, "privacy", "public"};
        String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return api("alarm/create.json", all).getJSONObject("alarmDetails").getString("alarm_id");
    }

    /** Stores the user's alarms in the app's DB through AlarmServices.getMyAlarms, as the home feed does. */
    private static void sync(String userId) throws Exception {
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
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class).putExtra("id", alarmId));
        return ringingScreen();
    }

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

    private static boolean shows(View v, String text) {
        boolean found = v instanceof TextView && ((TextView) v).getText().toString().equals(text);
        for (int i = 0; v instanceof ViewGroup && !found && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    private static String tictocs(String userId) throws Exception {
        return api("user/profileDetails.json", "user_id", userId, "other_user_id", userId).getJSONObject("userDetails").getString("tictocs");
    }

    private static void waitForTictocs(final String userId, final String count) throws Exception {
        TestSupport.waitUntil(count + " tic-tocs", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return count.equals(tictocs(userId));
            }
        });
    }

    private static void waitForRows(String what, final String sql, final int count) throws Exception {
        TestSupport.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(sql) == count;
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
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                assertEquals(null, found);
                found = a;
            }
        }
        return found;
    }

    private static RalberexApplication app() {
        return (RalberexApplication) RuntimeEnvironment.getApplication();
    }

    /** Registers the user on the stand-in and logs in through UserServices.logIn as the login screen does. */
    private static String logIn(String username) throws Exception {
        api("user/register.json", "username", username, "password", "secret", "name", "Test User", "gender", "male");
        final Context context = RuntimeEnvironment.getApplication();
        final RalberexApplication app = (RalberexApplication) context;
        final RalberexUser[] user = new RalberexUser[1];
        app.getUserServices().logIn(username, "secret", "token", null, null, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte resultCode, Object data) {
                if (data instanceof RalberexUser) {
                    RalberexUser u = (RalberexUser) data;
                    app.setRalberexUser(u);
                    SharedPreferencesUtils.writeString(context, "userId", u.getId());
                    SharedPreferencesUtils.writeString(context, "name", u.getName());
                    SharedPreferencesUtils.writeString(context, "gender", u.getGender());
                    SharedPreferencesUtils.writeString(context, "session", u.getSessionKey());
                    SharedPreferencesUtils.writeString(context, "username", u.getUserName());
                    SharedPreferencesUtils.writeString(context, "ringtone_id", u.getRingtoneId());
                    user[0] = u;
                }
            }
        });
        TestSupport.waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user[0] != null;
            }
        });
        return user[0].getId();
    }

    /** A successful answer of the stand-in to a form POST, as another device of a user would send it. */
    private static JSONObject api(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/app-v1.8/api/v1.8/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }

    private static int rows(String sql) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Ralberex").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.getCount();
        } finally {
            c.close();
            db.close();
        }
    }
}
