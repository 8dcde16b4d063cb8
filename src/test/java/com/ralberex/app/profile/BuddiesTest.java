package com.ralberex.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.ralberex.app.chat.ChatTestSupport.api;
import static com.ralberex.app.chat.ChatTestSupport.link;
import static com.ralberex.app.chat.ChatTestSupport.logIn;
import static com.ralberex.app.chat.ChatTestSupport.push;
import static com.ralberex.app.chat.ChatTestSupport.shown;
import static com.ralberex.app.chat.ChatTestSupport.text;
import static com.ralberex.app.chat.ChatTestSupport.waitForRow;
import static com.ralberex.app.chat.ChatTestSupport.waitForText;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralberex.R;
import com.ralberex.TestSupport;
import com.ralberex.app.chat.ChatTestSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.buzz.BuddyNotificationsFragment;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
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

    private static String register(String username, String name) throws Exception {
        return ChatTestSupport.register(username, name).getString("user_id");
    }

    private static void makeBuddies(String requester, String accepter) throws Exception {
        link("buddy", requester, accepter);
    }

    private static void waitForBuddies(final String userId, final String type, final int count) throws Exception {
        TestSupport.waitUntil(count + " " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api("buddy/me.json", "user_id", userId, "type", type).getJSONArray("list").length() == count;
            }
        });
    }
}
