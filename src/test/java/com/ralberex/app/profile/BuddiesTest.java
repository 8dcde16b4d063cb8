package com.ralberex.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.buzz.BuddyNotificationsFragment;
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
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BuddiesTest {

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
    public void myBuddyListShowsBuddiesAndRemovesOne() throws Exception {
        String bob = register("bob@example.com", "Bob Stone");
        String me = logIn("me@example.com");
        makeBuddies(bob, me);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("Bundle", 0);
        args.putString("buddyId", me);
        View screen = push(home, new BuddiesFragment(), args);
        View row = waitForRow(screen, "Bob Stone");
        assertEquals("Buddy", text(row, R.id.buddy_status));

        row.findViewById(R.id.buddies_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        waitForBuddies(me, "buddy", 0);
    }

    @Test
    public void findPeopleAndSendBuddyRequest() throws Exception {
        String carol = register("carol@example.com", "Carol Finch");
        register("dave@example.com", "Dave Finch");
        logIn("finder@example.com");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View screen = push(home, new ProfileSearchFragment(), null);
        ((EditText) screen.findViewById(R.id.search_et)).setText("carol");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = waitForRow(screen, "Carol Finch");
        assertNull(shown(screen, "Dave Finch"));
        assertEquals("Add", text(row, R.id.buddy_status));

        row.findViewById(R.id.buddies_layout).performClick();
        waitForText(row, R.id.buddy_status, "Invited");
        assertEquals("received", api("user/list.json", "user_id", carol, "search_text", "finder@example.com")
                .getJSONArray("list").getJSONObject(0).getString("is_buddy"));
    }

    @Test
    public void acceptAndDeclineBuddyRequests() throws Exception {
        String erin = register("erin@example.com", "Erin Oak");
        String fred = register("fred@example.com", "Fred Ash");
        final String me = logIn("popular@example.com");
        api("buddy/invite.json", "user_id", erin, "type", "buddy", "buddy_id", me);
        api("buddy/invite.json", "user_id", fred, "type", "buddy", "buddy_id", me);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("type", "buddy_request");
        View screen = push(home, new BuddyNotificationsFragment(), args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitForRow(screen, "Erin Oak").findViewById(R.id.accept).performClick();
        waitForBuddies(me, "buddy", 1);
        waitForRow(screen, "Fred Ash").findViewById(R.id.reject).performClick();
        TestSupport.waitUntil("request declined", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api("user/list.json", "user_id", me, "search_text", "Fred Ash").getJSONArray("list")
                        .getJSONObject(0).getString("is_buddy").equals("no");
            }
        });
        JSONObject buddy = api("buddy/me.json", "user_id", me, "type", "buddy").getJSONArray("list").getJSONObject(0);
        assertEquals(erin, buddy.getString("user_id"));
        assertEquals("1", SharedPreferencesUtils.readString(home, "buddy_count", ""));
    }

    @Test
    public void buddyRankingByTicTocs() throws Exception {
        String gus = register("gus@example.com", "Gus Low");
        String hal = register("hal@example.com", "Hal High");
        String me = logIn("ranked@example.com");
        makeBuddies(gus, me);
        makeBuddies(hal, me);
        api("user/updateByKey.json", "user_id", gus, "key", "tictocs", "value", "3");
        api("user/updateByKey.json", "user_id", hal, "key", "tictocs", "value", "9");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("type", "buddy");
        View screen = push(home, new RankBuddiesFragment(), args);
        View first = waitForRow(screen, "1st Hal High");
        assertEquals("9 tic-tocs", text(first, R.id.location));
        assertEquals("3 tic-tocs", text(waitForRow(screen, "2nd Gus Low"), R.id.location));
    }

    // ---- helpers

    private static void waitForText(final View v, final int id, final String text) throws Exception {
        TestSupport.waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(v, id));
            }
        });
    }

    private static View push(RalberexHomeActivity home, Fragment fragment, Bundle args) throws Exception {
        fragment.setArguments(args);
        home.pushFragments(home.getCurrentTab(), fragment, true, true);
        TestSupport.waitUntil("screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        return fragment.getView();
    }

    private static void makeBuddies(String requester, String accepter) throws Exception {
        api("buddy/invite.json", "user_id", requester, "type", "buddy", "buddy_id", accepter);
        api("buddy/approve.json", "user_id", accepter, "type", "buddy", "buddy_id", requester, "status", "approve", "notification_id", "");
    }

    private static void waitForBuddies(final String userId, final String type, final int count) throws Exception {
        TestSupport.waitUntil(count + " " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api("buddy/me.json", "user_id", userId, "type", type).getJSONArray("list").length() == count;
            }
        });
    }

    /** Waits for the list row showing that name and gives it. */
    private static View waitForRow(final View screen, final String name) throws Exception {
        final View[] row = new View[1];
        TestSupport.waitUntil("row " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View shown = shown(screen, name);
                row[0] = shown == null ? null : (View) shown.getParent();
                while (row[0] != null && !(row[0].getParent() instanceof android.widget.AdapterView)) {
                    row[0] = (View) row[0].getParent();
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String register(String username, String name) throws Exception {
        return api("user/register.json", "username", username, "password", "secret", "name", name, "gender", "male")
                .getJSONObject("userDetails").getString("user_id");
    }

    /** Registers the user on the stand-in and logs in through UserServices.logIn, storing what the login screen stores. */
    private static String logIn(String username) throws Exception {
        register(username, username);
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
                    SharedPreferencesUtils.writeString(context, "chatUserName", u.getChatUserName());
                    SharedPreferencesUtils.writeString(context, "chatPassword", u.getChatUserPassword());
                    SharedPreferencesUtils.writeString(context, "ralberexId", u.getRalberexId());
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
}
