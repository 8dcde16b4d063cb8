package com.ralberex.app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** §1.8 alarm details: the details screen, participants, notifications on/off, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AlarmDetailsTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void detailsShowTheAlarmItsMembersAndComments() throws Exception {
        String owner = logIn("owner@example.com");
        String me = logIn("member@example.com");
        String alarmId = socialAlarm(owner, "Sunrise hike", me);
        api("alarmComment/add.json", "user_id", owner, "alarm_id", alarmId, "description", "Bring water", "type", "4");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Sunrise hike");
        waitShown(home, "Bring water");

        assertEquals("Social alarm", text(home, R.id.screen_title));
        assertEquals("Sunrise hike", text(home, R.id.alarm_name));
        assertEquals("owner", text(home, R.id.creater_name));
        assertEquals("2 joined", text(home, R.id.count_text));
        assertEquals("member", text(home, R.id.username));
        assertEquals(alarmId, last("alarm/details.json").get("alarm_id"));
        assertEquals(me, last("alarmComment/List.json").get("user_id"));
    }

    @Test
    public void participantsListed() throws Exception {
        String owner = logIn("early.bird@example.com");
        String me = logIn("watcher@example.com");
        String alarmId = socialAlarm(owner, "Watched", me);
        api("alarm/TrackActivities.json", "user_id", owner, "alarm_id", alarmId, "is_joined", "yes");
        RalberexAlarm alarm = new RalberexAlarm();
        alarm.setAlarmId(alarmId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowAlarmWatchingUsers.class).putExtra("alarm", alarm);
        final ShowAlarmWatchingUsers screen = Robolectric.buildActivity(ShowAlarmWatchingUsers.class, intent).setup().get();
        TestSupport.waitUntil("participant listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(screen.findViewById(R.id.buddies_lv), "early.bird") != null;
            }
        });
        assertNull(shown(screen.findViewById(R.id.buddies_lv), "watcher"));
        assertEquals(alarmId, last("alarm/listParticipants.json").get("alarm_id"));
    }

    @Test
    public void notificationsTurnedOffAndOnFromTheOptions() throws Exception {
        String owner = logIn("loud@example.com");
        final String me = logIn("quiet@example.com");
        final String alarmId = socialAlarm(owner, "Loud alarm", me);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Loud alarm");
        waitShown(home, "Options");

        option(home, "Options", R.id.notification, "Turn off");
        waitForNotifications(me, alarmId, "off");
        option(home, "Options", R.id.notification, "Turn on");
        waitForNotifications(me, alarmId, "on");
    }

    @Test
    public void alarmSharedToAnotherApp() throws Exception {
        String owner = logIn("sharer@example.com");
        String me = logIn("friend@example.com");
        socialAlarm(owner, "Shared alarm", me);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        openDetails(home, "Shared alarm");
        waitShown(home, "Share");

        shown(home, "Share").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.others).performClick();
        final Intent[] chooser = new Intent[1];
        TestSupport.waitUntil("chooser", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the image loader batches its answers
                chooser[0] = shadowOf(home).getNextStartedActivity();
                return chooser[0] != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction());
            }
        });
        Intent target = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", target.getPackage());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains("'Shared alarm'"));
    }

    /** Opens the quick action of a details option until its entry shows that text (the screen refreshes after a change), and taps it. */
    private static void option(final RalberexHomeActivity home, final String option, final int entry, final String entryText) throws Exception {
        TestSupport.waitUntil(entryText + " offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shown(home, option).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (((TextView) dialog.findViewById(entry)).getText().toString().equals(entryText)) {
                    return true;
                }
                dialog.dismiss();
                return false;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** Waits until the app stored my notification setting of the alarm, then checks the stand-in holds it too. */
    private static void waitForNotifications(final String userId, final String alarmId, final String value) throws Exception {
        TestSupport.waitUntil("notifications " + value, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("select * from AlarmUser where alarmId = '" + alarmId + "' and userId = '" + userId
                        + "' and notifications = '" + value + "'") == 1;
            }
        });
        JSONArray users = api("alarm/details.json", "user_id", userId, "alarm_id", alarmId).getJSONObject("alarmDetails").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("user_id").equals(userId)) {
                assertEquals(value, users.getJSONObject(i).getString("notifications"));
            }
        }
    }

    private static int rows(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Ralberex").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.getCount();
        } finally {
            c.close();
            db.close();
        }
    }

    private static String text(RalberexHomeActivity home, int id) {
        return ((TextView) home.findViewById(R.id.realtabcontent).findViewById(id)).getText().toString();
    }

    /** A social alarm of the owner in an hour, with the members invited and joined. */
    private static String socialAlarm(String owner, String name, String... members) throws Exception {
        String id = api("alarm/create.json", "user_id", owner, "name", name, "description", "", "category", "social",
                "alarm_date", String.valueOf(System.currentTimeMillis() / 1000 + 3600), "frequency", "just once",
                "content_type", "just ring", "privacy", "public", "no_of_people", "5").getJSONObject("alarmDetails").getString("alarm_id");
        for (String member : members) {
            api("alarm/toggleJoin.json", "user_id", member, "alarm_id", id, "status", "accepted", "is_shybird", "no");
        }
        return id;
    }

    /** Waits for the home feed's card of that alarm and taps it. */
    private static void openDetails(final RalberexHomeActivity home, final String name) throws Exception {
        TestSupport.waitUntil("card " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(home, name) != null;
            }
        });
        View card = shown(home, name);
        while (card.getId() != R.id.detailspage) {
            card = (View) card.getParent();
        }
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> all = server.appRequests(path);
        return all.get(all.size() - 1);
    }

    private static void waitShown(final RalberexHomeActivity home, final String text) throws Exception {
        TestSupport.waitUntil(text + " shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(home, text) != null;
            }
        });
    }

    private static View shown(RalberexHomeActivity home, String text) {
        return shown(home.findViewById(R.id.realtabcontent), text);
    }

    /** The view showing that text in the tree, or null. */
    private static View shown(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Registers the user on the stand-in and logs in through UserServices.logIn as the login screen does. */
    private static String logIn(String username) throws Exception {
        api("user/register.json", "username", username, "password", "secret", "name", username.substring(0, username.indexOf('@')), "gender", "male");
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
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }
}
