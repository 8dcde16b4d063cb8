/*
 * Drives the achievements screen and the profile's alarm history against the server, setting data
 * up through API calls and checking both the shown views and the server's answers. The first test
 * creates one solo alarm an hour ahead and expects only the "First alarm" row to be marked
 * completed. The second creates two alarms two hours in the past, so both count as missed. It then
 * sees one and deletes the other, following the server's missed count and history list after each
 * tap.
 */
package com.ralberex.app.profile;

import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.register;
import static com.ralberex.app.LoggedInSupport.rowOf;
import static com.ralberex.app.LoggedInSupport.shownFragment;
import static com.ralberex.app.LoggedInSupport.shownView;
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
import com.ralberex.app.alarm.ShowAlarmPictureActivty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** §1.14: the achievements screen and my alarm history (missed alarms: count, see, delete). */
@RunWith(RobolectricTestRunner.class)
public class AchievementsHistoryTest extends StandInTest {


    @Test
    public void achievementsScreenListsDoneAndOpenAchievements() throws Exception {
        String me = register(server, "achiever@example.com", "Ace Achiever");
        // alarm_date is in seconds: the milliseconds divided by 1000, plus 3600 for one hour
        // ahead, so this alarm is not yet missed.
        api(server, "alarm/create.json", "user_id", me, "name", "Run", "description", "", "category", "solo",
                "alarm_date", String.valueOf(System.currentTimeMillis() / 1000 + 3600), "frequency", "just once",
                "content_type", "just ring", "privacy", "public");
        logIn("achiever@example.com");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class, new Intent().putExtra("type", "achievements"))
                .setup().get();
        LoggedInSupport.pass(300);
        assertTrue(shownFragment(home) instanceof AchievementsFragment);
        ViewGroup list = (ViewGroup) shownFragment(home).getView().findViewById(R.id.achievements_list);
        assertNotNull(LoggedInSupport.shown(rowOf(list, waitForText(list, "First alarm")), "Completed"));
        // With only a solo alarm created, the test expects the "Social riser" row to carry no
        // "Completed" label.
        assertEquals(null, LoggedInSupport.shown(rowOf(list, waitForText(list, "Social riser")), "Completed"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void missedAlarmsAreCountedListedSeenAndDeleted() throws Exception {
        final String me = register(server, "sleepy@example.com", "Sly Sleepy");
        // Two hours (7200 seconds) before now, so both alarms below are already past when the
        // history loads, and the count should read 2.
        long missedAt = System.currentTimeMillis() / 1000 - 7200;
        for (String name : new String[]{"Dawn walk", "Late gym"}) {
            api(server, "alarm/create.json", "user_id", me, "name", name, "description", "", "category", "social",
                    "alarm_date", String.valueOf(missedAt), "frequency", "just once", "content_type", "webUrl",
                    "url", "https://www.example.com/sunrise", "privacy", "public", "no_of_people", "3");
        }
        logIn("sleepy@example.com");

        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // Tab index 5 is where this test finds the profile fragment that holds the history count.
        LoggedInSupport.tab(home, 5);
        final View profile = shownFragment(home).getView();
        LoggedInSupport.waitUntil("history count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View count = shownView(profile, R.id.histiry_count);
                return count != null && "2".equals(((TextView) count).getText().toString());
            }
        });
        shownView(profile, R.id.tab_history).performClick();
        final ViewGroup list = (ViewGroup) shownView(profile, R.id.stickylistview);
        rowOf(list, waitForText(list, "Dawn walk")).findViewById(R.id.see).performClick();
        // This is read right after the click with no wait, so the see button must start the
        // content screen during the click itself.
        Intent content = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowAlarmPictureActivty.class.getName(), content.getComponent().getClassName());
        LoggedInSupport.waitUntil("marked seen", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Seeing one of the two missed alarms lowers the server's alarm_missed_count from
                // 2 to 1, while the history list still holds both.
                return history(me).getInt("alarm_missed_count") == 1;
            }
        });

        rowOf(list, waitForText(list, "Late gym")).findViewById(R.id.deletepage).performClick();
        LoggedInSupport.waitUntil("deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both conditions must hold: the row must leave the screen and the server list
                // must shrink to one entry, so the delete has to reach the server and not just the
                // adapter.
                return LoggedInSupport.shown(list, "Late gym") == null && history(me).getJSONArray("list").length() == 1;
            }
        });
        // The alarm that was seen is the one left after the other is deleted.
        assertEquals("Dawn walk", history(me).getJSONArray("list").getJSONObject(0).getString("name"));
    }

    private static JSONObject history(String userId) throws Exception {
        // Returns the whole response, since callers read both alarm_missed_count and the list
        // array from it.
        return api(server, "alarmHistory/list.json", "user_id", userId);
    }
}
