package com.ralberex.app.alarm.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.app.PopularCuckuusFragment;
import com.ralberex.app.RalberexHomeActivity;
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

/** §1.7 explore: categories, alarm search with the filter, people search, popular alarms (a tall screen lists them all). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExploreTest {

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
    public void categoryShowsItsAlarms() throws Exception {
        String runner = logIn("runner@example.com");
        alarm(runner, "Dawn run", "social", "just ring", 3600, "run");
        alarm(runner, "Exam prep", "social", "just ring", 3600, "study");
        logIn("explorer@example.com");
        RalberexHomeActivity home = openExplore();
        waitShown(home, "Morning runs");
        waitShown(home, "Ralberex picks");

        ExpandableListView categories = (ExpandableListView) home.findViewById(R.id.profile_explist);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        waitShown(home, "Dawn run");
        assertNull(shown(home.findViewById(R.id.realtabcontent), "Exam prep"));
        assertEquals("run", last("alarm/search.json").get("hash_tag"));
    }

    @Test
    public void alarmSearchByTextAndFilter() throws Exception {
        String buddy = logIn("buddy@example.com");
        String stranger = logIn("stranger@example.com");
        String me = logIn("searcher@example.com");
        api("buddy/invite.json", "user_id", me, "buddy_id", buddy);
        api("buddy/approve.json", "user_id", buddy, "buddy_id", me, "status", "approve");
        alarm(buddy, "Yoga with buddy", "social", "just ring", 7200, "");
        alarm(buddy, "Yoga video", "social", "video", 7200, "");
        alarm(stranger, "Yoga in the park", "social", "just ring", 7200, "");
        alarm(stranger, "Swim early", "social", "just ring", 7200, "");
        RalberexHomeActivity home = openExplore();
        home.findViewById(R.id.cuckuulayout).performClick();
        TestSupport.waitUntil("first page of alarms", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home().findViewById(R.id.cuckuuswipe) != null;
            }
        });

        ((EditText) home.findViewById(R.id.search_edittext)).setText("yoga");
        home.findViewById(R.id.search_icon).performClick();
        waitShown(home, "Yoga in the park");
        assertNull(shown(home.findViewById(R.id.realtabcontent), "Swim early"));

        ((View) shown(home.findViewById(R.id.search_list_view), "Filter").getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutForFilterWhatJustRing).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutForFilterWithBuddies).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn_atFilter).performClick();
        TestSupport.waitUntil("filtered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(home(), "Yoga in the park") == null;
            }
        });
        waitShown(home, "Yoga with buddy");
        assertNull(shown(home.findViewById(R.id.realtabcontent), "Yoga video"));
        Map<String, String> sent = last("alarm/search.json");
        assertEquals("yoga", sent.get("keyword"));
        assertEquals("just ring", sent.get("content_type"));
        assertEquals("buddies", sent.get("privacy"));
        assertEquals("any", sent.get("category"));
    }

    @Test
    public void peopleSearchAndBuddyRequest() throws Exception {
        String sam = logIn("sam.sleeper@example.com");
        logIn("finder@example.com");
        RalberexHomeActivity home = openExplore();
        home.findViewById(R.id.profile_layout).performClick();
        waitShown(home, "Ralberex Picks");
        ((EditText) home.findViewById(R.id.search_edittext)).setText("sam");
        home.findViewById(R.id.search_icon).performClick();
        TestSupport.waitUntil("only sam listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(home(), "Ralberex Picks") == null && shown(home(), "sam.sleeper") != null;
            }
        });
        View row = (View) shown(home, "sam.sleeper").getParent().getParent();
        row.findViewById(R.id.buddies_layout).performClick();
        waitShown(home, "Invited");
        assertEquals(sam, last("buddy/invite.json").get("buddy_id"));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void searchLoadsTheNextPageOnScrollUntilTheLastPage() throws Exception {
        String sleeper = logIn("napper@example.com");
        for (int i = 10; i <= 30; i++) {
            alarm(sleeper, "Nap " + i, "social", "just ring", 3600 + i * 60, "");
        }
        logIn("pager@example.com");
        RalberexHomeActivity home = openExplore();
        home.findViewById(R.id.cuckuulayout).performClick();
        ((EditText) home.findViewById(R.id.search_edittext)).setText("nap");
        home.findViewById(R.id.search_icon).performClick();
        waitShown(home, "Nap 10");
        final ListView list = (ListView) home.findViewById(R.id.search_list_view);
        final int firstPage = list.getCount();

        scrollToEnd(list);
        TestSupport.waitUntil("second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == firstPage + 1;
            }
        });
        assertEquals("2", last("alarm/search.json").get("page"));
        assertEquals("20", last("alarm/search.json").get("size"));
        int asked = server.appRequests("alarm/search.json").size();
        scrollToEnd(list);
        waitShown(home, "Nap 30");
        assertEquals(asked, server.appRequests("alarm/search.json").size());
    }

    @Test
    public void popularAlarmsListedByTime() throws Exception {
        String star = logIn("star@example.com");
        String fan = logIn("fan@example.com");
        String later = alarm(star, "Late popular", "social", "just ring", 500, "");
        String early = alarm(star, "Early popular", "social", "just ring", 300, "");
        api("alarm/toggleJoin.json", "user_id", fan, "alarm_id", later, "status", "accepted", "is_shybird", "no");
        api("alarm/toggleJoin.json", "user_id", fan, "alarm_id", early, "status", "accepted", "is_shybird", "no");
        logIn("newbie@example.com");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        home.pushFragments(home.getCurrentTab(), new PopularCuckuusFragment(), true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitShown(home, "Late popular");
        int[] a = new int[2];
        int[] b = new int[2];
        shown(home, "Early popular").getLocationOnScreen(a);
        shown(home, "Late popular").getLocationOnScreen(b);
        assertTrue(a[1] < b[1]);
    }

    private static RalberexHomeActivity current;

    private static View home() {
        return current.findViewById(R.id.realtabcontent);
    }

    private static RalberexHomeActivity openExplore() {
        current = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        ((TabWidget) current.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        return current;
    }

    // ---- helpers

    private static String alarm(String owner, String name, String category, String content, int inSeconds, String hashWords) throws Exception {
        return api("alarm/create.json", "user_id", owner, "name", name, "description", "", "category", category,
                "alarm_date", String.valueOf(System.currentTimeMillis() / 1000 + inSeconds), "frequency", "just once",
                "content_type", content, "privacy", "public", "no_of_people", "5", "hash_words", hashWords).getJSONObject("alarmDetails").getString("alarm_id");
    }

    /** Flings the list to its end as a finger would, and lets it settle. */
    private static void scrollToEnd(ListView list) {
        list.smoothScrollToPosition(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> all = server.appRequests(path);
        return all.get(all.size() - 1);
    }

    private static void waitShown(final RalberexHomeActivity home, final String text) throws Exception {
        TestSupport.waitUntil(text + " shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(home.findViewById(R.id.realtabcontent), text) != null;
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
