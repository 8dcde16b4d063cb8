/*
 * Exercises the buddy features: the buddy list with removal, people search and sending a request,
 * accepting and declining requests, ranking buddies by tic-tocs, picking chat buddies from the
 * notifications screen, and the popular-users offer after sign-up. Each test sets up users,
 * invites, friendships or tictocs through the API and opens RalberexHomeActivity on a screen
 * 1200dp high. It then pushes or waits for the fragment under test and taps rows. Finally it
 * checks server state through the two helpers at the end, polling until the server agrees.
 */
package com.ralberex.app.profile;

import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.befriend;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.push;
import static com.ralberex.app.LoggedInSupport.register;
import static com.ralberex.app.LoggedInSupport.rowOf;
import static com.ralberex.app.LoggedInSupport.shown;
import static com.ralberex.app.LoggedInSupport.shownFragment;
import static com.ralberex.app.LoggedInSupport.text;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.PopularCuckuusFragment;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.buzz.BuddyNotificationsFragment;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BuddiesTest extends StandInTest {


    @Test
    public void myBuddyListShowsBuddiesAndRemovesOne() throws Exception {
        String bob = register(server, "bob@example.com", "Bob Stone");
        String me = logIn(server, "me@example.com", "Mia Stone");
        befriend(server, bob, me);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("Bundle", 0);
        // buddyId names whose buddies are listed; here it is the logged-in user's own list.
        args.putString("buddyId", me);
        ViewGroup list = (ViewGroup) push(home, new BuddiesFragment(), args).findViewById(R.id.buddies_lv);
        View row = rowOf(list, waitForText(list, "Bob Stone"));
        // An existing buddy's row reads "Buddy", whereas a stranger found by search reads "Add".
        assertEquals("Buddy", text(row, R.id.buddy_status));

        row.findViewById(R.id.buddies_layout).performClick();
        // Tapping the row opens a dialog, and its remove button drops the friendship, so the wait
        // expects no buddies left.
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        waitForBuddies(me, "buddy", 0);
    }

    @Test
    public void findPeopleAndSendBuddyRequest() throws Exception {
        String carol = register(server, "carol@example.com", "Carol Finch");
        register(server, "dave@example.com", "Dave Finch");
        logIn(server, "finder@example.com", "Fay Finder");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View screen = push(home, new ProfileSearchFragment(), null);
        ((EditText) screen.findViewById(R.id.search_et)).setText("carol");
        // Advances the main looper clock by one second, so tasks posted with a delay up to then
        // run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.buddies_lv);
        View row = rowOf(list, waitForText(list, "Carol Finch"));
        // Both users share a surname, so the search text must match on the first name to leave the
        // second user out.
        assertNull(shown(list, "Dave Finch"));
        assertEquals("Add", text(row, R.id.buddy_status));

        row.findViewById(R.id.buddies_layout).performClick();
        waitForText(row, R.id.buddy_status, "Invited");
        // Seen from the invited user, a search for the finder's address shows the request as
        // received.
        assertEquals("received", isBuddy(carol, "finder@example.com"));
    }

    @Test
    public void acceptAndDeclineBuddyRequests() throws Exception {
        String erin = register(server, "erin@example.com", "Erin Oak");
        String fred = register(server, "fred@example.com", "Fred Ash");
        final String me = logIn(server, "popular@example.com", "Pat Popular");
        // Invites go from each of the other users to the logged-in one, so both show up as buddy
        // requests.
        api(server, "buddy/invite.json", "user_id", erin, "type", "buddy", "buddy_id", me);
        api(server, "buddy/invite.json", "user_id", fred, "type", "buddy", "buddy_id", me);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("type", "buddy_request");
        ViewGroup list = (ViewGroup) push(home, new BuddyNotificationsFragment(), args).findViewById(R.id.buzz_listview);
        // Gives the list 400 ms of main-looper time before the rows are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        rowOf(list, waitForText(list, "Erin Oak")).findViewById(R.id.accept).performClick();
        waitForBuddies(me, "buddy", 1);
        rowOf(list, waitForText(list, "Fred Ash")).findViewById(R.id.reject).performClick();
        TestSupport.waitUntil("request declined", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // After the decline, the first search hit for the declined user is expected to
                // read "no" rather than "received".
                return isBuddy(me, "Fred Ash").equals("no");
            }
        });
        // After the accept, the only buddy listed is expected to be the first inviter.
        JSONObject buddy = api(server, "buddy/me.json", "user_id", me, "type", "buddy").getJSONArray("list").getJSONObject(0);
        assertEquals(erin, buddy.getString("user_id"));
        // The app keeps its own buddy count in shared preferences, and after one accept and one
        // decline it holds "1".
        assertEquals("1", SharedPreferencesUtils.readString(home, "buddy_count", ""));
    }

    @Test
    public void buddyRankingByTicTocs() throws Exception {
        String gus = register(server, "gus@example.com", "Gus Low");
        String hal = register(server, "hal@example.com", "Hal High");
        String me = logIn(server, "ranked@example.com", "Rae Ranked");
        befriend(server, gus, me);
        befriend(server, hal, me);
        // Tic-toc counts of 3 and 9 should make the second user rank first.
        api(server, "user/updateByKey.json", "user_id", gus, "key", "tictocs", "value", "3");
        api(server, "user/updateByKey.json", "user_id", hal, "key", "tictocs", "value", "9");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("type", "buddy");
        ViewGroup list = (ViewGroup) push(home, new RankBuddiesFragment(), args).findViewById(R.id.buddies_lv);
        // Rows are labelled with rank and name, highest count first, and show the count in the
        // location view.
        assertEquals("9 tic-tocs", text(rowOf(list, waitForText(list, "1st Hal High")), R.id.location));
        assertEquals("3 tic-tocs", text(rowOf(list, waitForText(list, "2nd Gus Low")), R.id.location));
    }

    @Test
    public void chatBuddyRequestsPickedFromNotificationsAndAccepted() throws Exception {
        String kim = register(server, "kim@example.com", "Kim Talk");
        String lou = register(server, "lou@example.com", "Lou Talk");
        String me = logIn(server, "picked@example.com", "Pia Picked");
        api(server, "buddy/invite.json", "user_id", kim, "type", "chat_buddy", "buddy_id", me);
        api(server, "buddy/invite.json", "user_id", lou, "type", "chat_buddy", "buddy_id", me);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class, new Intent().putExtra("type", "notification"))
                .setup().get();
        ViewGroup notifications = (ViewGroup) home.findViewById(R.id.not_listview);
        View request = rowOf(notifications, waitForText(notifications, "picked you as a buddy"));
        ViewGroup people = (ViewGroup) request.findViewById(R.id.chat_buddy_layout);
        // Both chat-buddy invites appear in one notification row with one child per inviter, and
        // each is picked before the tick confirms.
        assertEquals(2, people.getChildCount());
        people.getChildAt(0).findViewById(R.id.participent_one).performClick();
        people.getChildAt(1).findViewById(R.id.participent_one).performClick();
        request.findViewById(R.id.tick).performClick();
        waitForBuddies(me, "chat_buddy", 2);
        // chat_buddy_count in shared preferences follows the two accepted chat buddies.
        assertEquals("2", SharedPreferencesUtils.readString(home, "chat_buddy_count", ""));
    }

    @Test
    public void newUserInvitesAllPopularUsers() throws Exception {
        String ivy = register(server, "ivy@example.com", "Ivy Famous");
        String jon = register(server, "jon@example.com", "Jon Famous");
        api(server, "user/updateByKey.json", "user_id", ivy, "key", "tictocs", "value", "80");
        api(server, "user/updateByKey.json", "user_id", jon, "key", "tictocs", "value", "70");
        logIn(server, "newcomer@example.com", "Nia Newcomer");
        // just signed up (SignUpActivity keeps this): the home screen offers popular users first
        SharedPreferencesUtils.writeBoolean(RuntimeEnvironment.getApplication(), "fromregistation", true);

        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        LoggedInSupport.waitUntil("popular users offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownFragment(home) instanceof BuddiesFragment;
            }
        });
        View screen = shownFragment(home).getView();
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.buddies_lv);
        waitForText(list, "Ivy Famous");
        waitForText(list, "Jon Famous");
        // The bottom button is expected to move on to PopularCuckuusFragment, and the checks below
        // find a received request on both offered users.
        screen.findViewById(R.id.bottom_text).performClick();
        LoggedInSupport.waitUntil("invited", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shownFragment(home) instanceof PopularCuckuusFragment;
            }
        });
        assertEquals("received", isBuddy(ivy, "newcomer@example.com"));
        assertEquals("received", isBuddy(jon, "newcomer@example.com"));
    }

    /** How the user sees the one found by that search (is_buddy: yes, sent, received, no). */
    private static String isBuddy(String viewer, String search) throws Exception {
        // Takes the first entry of the list, so the search text must put the wanted user first.
        return api(server, "user/list.json", "user_id", viewer, "search_text", search).getJSONArray("list").getJSONObject(0).getString("is_buddy");
    }

    private static void waitForBuddies(final String userId, final String type, final int count) throws Exception {
        // The count and type form the wait's label, for example "2 chat_buddy".
        TestSupport.waitUntil(count + " " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls the server's buddy list of that type until its length equals count, which
                // also covers waiting for zero after a removal.
                return api(server, "buddy/me.json", "user_id", userId, "type", type).getJSONArray("list").length() == count;
            }
        });
    }
}
