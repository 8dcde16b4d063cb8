package com.ralberex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Shared by the buzz, profile, settings and push tests: a logged-in user, other users acting on the stand-in, what the screens show. */
public final class LoggedInSupport {

    private LoggedInSupport() {
    }

    /** Registers a user from another device; returns the user id. */
    public static String register(StandInServer server, String username, String name) throws Exception {
        return api(server, "user/register.json", "username", username, "password", "secret", "name", name, "gender", "male")
                .getJSONObject("userDetails").getString("user_id");
    }

    /** Registers the user, then logs in. */
    public static String logIn(StandInServer server, String username, String name) throws Exception {
        register(server, username, name);
        return logIn(username);
    }

    /** Logs a registered user in through UserServices.logIn and stores the user as the login screen does. */
    public static String logIn(String username) throws Exception {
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
                    SharedPreferencesUtils.writeString(context, "chatUserName", u.getChatUserName());
                    SharedPreferencesUtils.writeString(context, "notificationCount", u.getNotificationCount());
                    SharedPreferencesUtils.writeInteger(context, "accountType", 0);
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

    /** Makes the two users buddies, as their own devices would. */
    public static void befriend(StandInServer server, String a, String b) throws Exception {
        api(server, "buddy/invite.json", "user_id", a, "type", "buddy", "buddy_id", b);
        api(server, "buddy/approve.json", "user_id", b, "type", "buddy", "buddy_id", a, "status", "approve");
    }

    /** A successful answer of the stand-in to a form POST from another device. */
    public static JSONObject api(StandInServer server, String path, String... keyValues) throws Exception {
        JSONObject answer = post(server, path, keyValues);
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }

    public static JSONObject post(StandInServer server, String path, String... keyValues) throws Exception {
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

    /** Taps the home screen's tab at that index (0 alarm, 1 explore, 3 notification, 4 my profile). */
    public static void tab(RalberexHomeActivity home, int index) {
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
    }

    /** The fragment the home screen shows. */
    public static Fragment shownFragment(RalberexHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Waits until the view shows a text containing that part and returns that text view. */
    public static TextView waitForText(final View root, final String part) throws Exception {
        final TextView[] found = new TextView[1];
        waitUntil("\"" + part + "\" shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shown(root, part);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Like TestSupport.waitUntil, but the main looper's clock moves on as the real one does (screens post delayed work). */
    public static void waitUntil(String what, final Callable<Boolean> condition) throws Exception {
        TestSupport.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        });
    }

    /** Lets the main looper's clock move on by that many milliseconds. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shown text view whose text contains that part, or null. */
    public static TextView shown(View v, String part) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) v).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (direct child of the list) holding the view, or null. */
    public static View rowOf(ViewGroup list, View inside) {
        View v = inside;
        while (v != null && v.getParent() != list) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    public static int rows(String sql) {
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
