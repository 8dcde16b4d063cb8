package com.ralberex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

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
    public void homeShowsCarouselAndMyAlarmsStoredAndScheduled() throws Exception {
        String me = logIn("home@example.com");
        long at = System.currentTimeMillis() / 1000 + 3600;
        api("alarm/create.json", "user_id", me, "name", "Gym", "description", "early", "category", "solo",
                "alarm_date", String.valueOf(at), "frequency", "just once", "content_type", "just ring", "privacy", "public");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview_alarms);
        final ViewPager carousel = (ViewPager) home.findViewById(R.id.view_pager_images);
        TestSupport.waitUntil("my alarm card and carousel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card(list, "Gym") != null && carousel.getAdapter().getCount() == 3;
            }
        });
        assertEquals(1, rows("select * from Alarm where alarmname = 'Gym' and status = 'active' and nextAlarmDate = '" + at + "'"));
        assertEquals(1, rows("select * from AlarmUser where userId = '" + me + "' and isCreator = 'yes'"));
        assertTrue(ringsAt(at * 1000));
    }

    @Test
    public void joinLeaveAndRemoveInvitedAlarmFromItsCard() throws Exception {
        String bob = logIn("bob@example.com");
        String me = logIn("joiner@example.com");
        long at = System.currentTimeMillis() / 1000 + 7200;
        String alarmId = api("alarm/create.json", "user_id", bob, "name", "Run club", "description", "", "category", "social",
                "alarm_date", String.valueOf(at), "frequency", "just once", "content_type", "just ring", "privacy", "public",
                "no_of_people", "4", "buddies", me).getJSONObject("alarmDetails").getString("alarm_id");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview_alarms);
        waitForCard(list, "Run club");
        assertFalse(ringsAt(at * 1000));

        card(list, "Run club").findViewById(R.id.toggle).performClick();
        waitForStatus(me, alarmId, "accepted");
        waitForRinging(at * 1000, true);
        assertEquals(1, rows("select * from Alarm where alarmId = '" + alarmId + "' and status = 'accepted'"));
        assertTrue(card(list, "Run club").findViewById(R.id.toggle).isSelected());

        card(list, "Run club").findViewById(R.id.toggle).performClick();
        waitForStatus(me, alarmId, "inactive");
        waitForRinging(at * 1000, false);

        card(list, "Run club").findViewById(R.id.detailspage).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        waitForStatus(me, alarmId, "");
        waitForRows("alarm removed", "select * from Alarm where alarmId = '" + alarmId + "'", 0);
    }

    @Test
    public void deleteOwnAlarmFromItsCard() throws Exception {
        String me = logIn("owner@example.com");
        long at = System.currentTimeMillis() / 1000 + 5400;
        String alarmId = api("alarm/create.json", "user_id", me, "name", "Swim", "description", "", "category", "solo",
                "alarm_date", String.valueOf(at), "frequency", "just once", "content_type", "just ring", "privacy", "public")
                .getJSONObject("alarmDetails").getString("alarm_id");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview_alarms);
        waitForCard(list, "Swim");
        assertTrue(ringsAt(at * 1000));

        card(list, "Swim").findViewById(R.id.detailspage).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        TestSupport.waitUntil("card gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card(list, "Swim") == null;
            }
        });
        assertEquals(0, rows("select * from Alarm where alarmId = '" + alarmId + "'"));
        assertFalse(ringsAt(at * 1000));
        assertEquals("failure", post("alarm/details.json", "user_id", me, "alarm_id", alarmId).getString("status"));
    }

    // ---- helpers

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
        JSONObject answer = post(path, keyValues);
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }

    private static JSONObject post(String path, String... keyValues) throws Exception {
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
        return answer;
    }

    /** The card of the list showing that alarm name, or null. */
    private static View card(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void waitForCard(final RecyclerView list, final String name) throws Exception {
        TestSupport.waitUntil("card " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card(list, name) != null;
            }
        });
    }

    /** Waits until the stand-in holds the user's status in the alarm ("" = not a member). */
    private static void waitForStatus(final String userId, final String alarmId, final String status) throws Exception {
        TestSupport.waitUntil("status " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return status.equals(post("alarm/details.json", "user_id", userId, "alarm_id", alarmId)
                        .getJSONObject("alarmDetails").getString("user_status"));
            }
        });
    }

    private static void waitForRinging(final long millis, final boolean ringing) throws Exception {
        TestSupport.waitUntil(ringing ? "alarm scheduled" : "alarm cancelled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ringsAt(millis) == ringing;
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

    /** The view showing that text in the tree, or null. */
    private static View shown(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether AlarmManager holds an AlarmReceiver alarm at that time. */
    private static boolean ringsAt(long millis) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (a.triggerAtTime == millis && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                return true;
            }
        }
        return false;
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
