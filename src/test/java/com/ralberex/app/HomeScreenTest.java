/*
 * Tests the home screen's alarm list against the server and the local database: showing my alarm
 * with the image carousel, joining, leaving and removing an invited alarm, and deleting my own.
 * Each test logs in with logInWithRingtone, creates alarms on the server with alarmAt, then builds
 * home, which loads them. Checks look at the cards in the recycler view, rows of the local Alarm
 * and AlarmUser tables, and ringsAt for whether an alarm is scheduled at a time in milliseconds.
 * Server answers come back from background work, so each check after a tap goes through
 * TestSupport.waitUntil.
 */
package com.ralberex.app;

import static com.ralberex.app.LoggedInSupport.alarmAt;
import static com.ralberex.app.LoggedInSupport.card;
import static com.ralberex.app.LoggedInSupport.logInWithRingtone;
import static com.ralberex.app.LoggedInSupport.post;
import static com.ralberex.app.LoggedInSupport.ringsAt;
import static com.ralberex.app.LoggedInSupport.rows;
import static com.ralberex.app.LoggedInSupport.waitForCard;
import static com.ralberex.app.LoggedInSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends StandInTest {


    @Test
    public void homeShowsCarouselAndMyAlarmsStoredAndScheduled() throws Exception {
        // The returned id is used as the alarm's creator below.
        String me = logInWithRingtone(server, "home@example.com", "Test User");
        // Alarm times are in seconds, here one hour ahead; ringsAt takes milliseconds, hence at *
        // 1000.
        long at = System.currentTimeMillis() / 1000 + 3600;
        alarmAt(server, me, "Gym", "solo", "just ring", "just once", at, "description", "early");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview_alarms);
        final ViewPager carousel = (ViewPager) home.findViewById(R.id.view_pager_images);
        TestSupport.waitUntil("my alarm card and carousel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The card and the carousel load separately, so the wait covers both; the carousel
                // is expected to hold 3 pages.
                return card(list, "Gym") != null && carousel.getAdapter().getCount() == 3;
            }
        });
        // The stored nextAlarmDate must equal the server time in seconds.
        assertEquals(1, rows("select * from Alarm where alarmname = 'Gym' and status = 'active' and nextAlarmDate = '" + at + "'"));
        assertEquals(1, rows("select * from AlarmUser where userId = '" + me + "' and isCreator = 'yes'"));
        assertTrue(ringsAt(at * 1000));
    }

    @Test
    public void joinLeaveAndRemoveInvitedAlarmFromItsCard() throws Exception {
        // Bob creates a social alarm for 4 with me as buddy; logging in as me last makes me the
        // current user.
        String bob = logInWithRingtone(server, "bob@example.com", "Test User");
        String me = logInWithRingtone(server, "joiner@example.com", "Test User");
        long at = System.currentTimeMillis() / 1000 + 7200;
        String alarmId = alarmAt(server, bob, "Run club", "social", "just ring", "just once", at, "no_of_people", "4", "buddies", me);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview_alarms);
        waitForCard(list, "Run club");
        // An invitation not yet accepted isn't scheduled.
        assertFalse(ringsAt(at * 1000));

        // The first toggle tap accepts: server status accepted, local row accepted, alarm
        // scheduled and toggle selected.
        card(list, "Run club").findViewById(R.id.toggle).performClick();
        waitForStatus(me, alarmId, "accepted");
        waitForRinging(at * 1000, true);
        assertEquals(1, rows("select * from Alarm where alarmId = '" + alarmId + "' and status = 'accepted'"));
        assertTrue(card(list, "Run club").findViewById(R.id.toggle).isSelected());

        // A second tap makes me inactive and cancels the schedule, while the card stays.
        card(list, "Run club").findViewById(R.id.toggle).performClick();
        waitForStatus(me, alarmId, "inactive");
        waitForRinging(at * 1000, false);

        // A long click on the card's details area asks for removal; OK takes me out, so the server
        // gives an empty status and the local row goes.
        card(list, "Run club").findViewById(R.id.detailspage).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        waitForStatus(me, alarmId, "");
        waitForRows("alarm removed", "select * from Alarm where alarmId = '" + alarmId + "'", 0);
    }

    @Test
    public void deleteOwnAlarmFromItsCard() throws Exception {
        String me = logInWithRingtone(server, "owner@example.com", "Test User");
        long at = System.currentTimeMillis() / 1000 + 5400;
        String alarmId = alarmAt(server, me, "Swim", "solo", "just ring", "just once", at);

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview_alarms);
        waitForCard(list, "Swim");
        assertTrue(ringsAt(at * 1000));

        // For my own alarm the same long click and OK deletes it outright.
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
        // After deletion the server no longer has the alarm, so its details answer failure.
        assertEquals("failure", post(server, "alarm/details.json", "user_id", me, "alarm_id", alarmId).getString("status"));
    }

    // ---- helpers

    /** Waits until the stand-in holds the user's status in the alarm ("" = not a member). */
    private static void waitForStatus(final String userId, final String alarmId, final String status) throws Exception {
        // Asks the server for the alarm's details on every pass of the wait loop; "" as status
        // means the user is no longer a member.
        TestSupport.waitUntil("status " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return status.equals(post(server, "alarm/details.json", "user_id", userId, "alarm_id", alarmId)
                        .getJSONObject("alarmDetails").getString("user_status"));
            }
        });
    }

    /**
     * Scheduling and cancelling follow the server's answer, so this waits until ringsAt at millis
     * matches the expected state.
     */
    private static void waitForRinging(final long millis, final boolean ringing) throws Exception {
        TestSupport.waitUntil(ringing ? "alarm scheduled" : "alarm cancelled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ringsAt(millis) == ringing;
            }
        });
    }
}
