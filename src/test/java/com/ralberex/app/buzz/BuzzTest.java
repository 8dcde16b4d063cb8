/*
 * Exercises the buzz tab of RalberexHomeActivity under Robolectric. The test server is seeded
 * through LoggedInSupport with accounts, buddy links and buddy invites, then the activity is built
 * and the test waits for the expected rows. Each test makes the other people with register and its
 * own user with logIn. Rows are found by text and then checked with rowOf, so a name and an action
 * are proved to sit in the same row. The last test also reads the launcher badge broadcast the app
 * sends.
 */
package com.ralberex.app.buzz;

import static com.ralberex.app.LoggedInSupport.befriend;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.register;
import static com.ralberex.app.LoggedInSupport.rowOf;
import static com.ralberex.app.LoggedInSupport.shownFragment;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.RalberexHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** §1.11: the buzz tab's feed and notifications, grouped notifications, the notification count on the tab and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BuzzTest extends StandInTest {


    @Test
    public void feedShowsBuddiesNewsAndNotificationsShowWhatOthersDid() throws Exception {
        String bob = register(server, "bob@example.com", "Bob Brown");
        String carl = register(server, "carl@example.com", "Carl Cook");
        String me = logIn(server, "me@example.com", "Mia Moore");
        befriend(server, me, bob);
        // Carl and Bob become buddies without the viewer, so the feed row below is a buddy's news
        // about a non-buddy.
        befriend(server, carl, bob);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // Tab index 3 holds the buzz screen.
        LoggedInSupport.tab(home, 3);
        assertTrue(shownFragment(home) instanceof BuzzRoomFragment);
        ViewGroup feed = (ViewGroup) home.findViewById(R.id.buzz_listview);
        // rowOf ties the text to its row, so Bob's name must be in that same row.
        View news = rowOf(feed, waitForText(feed, "is now buddies with Carl Cook"));
        assertNotNull(LoggedInSupport.shown(news, "Bob Brown"));

        // Switches from the feed to the notifications list.
        home.findViewById(R.id.notilayout).performClick();
        ViewGroup notifications = (ViewGroup) home.findViewById(R.id.not_listview);
        View accepted = rowOf(notifications, waitForText(notifications, "accepted your buddy request"));
        assertNotNull(LoggedInSupport.shown(accepted, "Bob Brown"));
    }

    @Test
    public void groupedBuddyRequestsOpenTheirList() throws Exception {
        String me = logIn(server, "popular@example.com", "Pat Popular");
        String dan = register(server, "dan@example.com", "Dan Dale");
        String eve = register(server, "eve@example.com", "Eve East");
        // Both invites go from the other users to the viewer through the API, with type buddy.
        LoggedInSupport.api(server, "buddy/invite.json", "user_id", dan, "type", "buddy", "buddy_id", me);
        LoggedInSupport.api(server, "buddy/invite.json", "user_id", eve, "type", "buddy", "buddy_id", me);

        // The "notification" type extra opens the activity on the notifications list without any
        // tab tap.
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class, new Intent().putExtra("type", "notification"))
                .setup().get();
        ViewGroup notifications = (ViewGroup) home.findViewById(R.id.not_listview);
        View group = rowOf(notifications, waitForText(notifications, "2 pending requests"));
        // The grouped row names Eve East as well as the count.
        assertNotNull(LoggedInSupport.shown(group, "Eve East"));
        // Opening the group pushes a list with one row for each pending request.
        group.performClick();

        assertTrue(shownFragment(home) instanceof BuddyNotificationsFragment);
        final ViewGroup requests = (ViewGroup) shownFragment(home).getView().findViewById(R.id.buzz_listview);
        waitForText(requests, "Eve East");
        waitForText(requests, "Dan Dale");
    }

    @Test
    public void notificationCountShowsOnTheBuzzTabAndTheLauncherBadge() throws Exception {
        String me = register(server, "counted@example.com", "Cora Count");
        String fay = register(server, "fay@example.com", "Fay Fox");
        LoggedInSupport.api(server, "buddy/invite.json", "user_id", fay, "type", "buddy", "buddy_id", me);
        // The email-only form of logIn, used here after register has made the account.
        logIn("counted@example.com");

        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // The count view inside the buzz tab must read 1 for Fay's single invite.
        LoggedInSupport.waitUntil("badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(((TextView) home.buzzLayout.findViewById(R.id.count)).getText().toString());
            }
        });
        Intent badge = null;
        // Scans every broadcast the application sent and keeps the last badge update, so the final
        // count is checked. If none was sent, badge stays null and the assertion below fails with
        // a NullPointerException.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        // The badge names the splash activity by its class name.
        assertEquals("com.ralberex.SplashScreenActivity", badge.getStringExtra("badge_count_class_name"));
    }
}
