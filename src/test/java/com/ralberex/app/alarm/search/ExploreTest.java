/*
 * Drives the explore tab of RalberexHomeActivity under Robolectric against the test server from
 * StandInTest. Each test first makes accounts and alarms through LoggedInSupport, logging in the
 * viewing user last. It then opens the screen, taps through it and waits for rows by their text.
 * Besides what is shown, most tests check the parameters of the last request the app sent to
 * alarm/search.json or buddy/invite.json. screen() is the tab content container every wait looks
 * in, and openExplore() builds a fresh activity on tab 1 for each test.
 */
package com.ralberex.app.alarm.search;

import static com.ralberex.app.LoggedInSupport.alarm;
import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.befriend;
import static com.ralberex.app.LoggedInSupport.lastRequest;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.push;
import static com.ralberex.app.LoggedInSupport.rowOf;
import static com.ralberex.app.LoggedInSupport.shown;
import static com.ralberex.app.LoggedInSupport.shownFragment;
import static com.ralberex.app.LoggedInSupport.shownView;
import static com.ralberex.app.LoggedInSupport.tapRow;
import static com.ralberex.app.LoggedInSupport.text;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.PopularCuckuusFragment;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.profile.NextCuckuusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** §1.7 explore: categories and their "see all", alarm search with the filter, people search, popular alarms (a tall screen lists them all). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExploreTest extends StandInTest {


    @Test
    public void categoryShowsItsAlarms() throws Exception {
        String runner = logIn(server, "runner@example.com", "runner");
        // Tagged "run" through the extra hash_words pair; the "study" alarm below is the one that
        // must stay out of this category.
        alarm(server, runner, "Dawn run", 3600, "hash_words", "run");
        alarm(server, runner, "Exam prep", 3600, "hash_words", "study");
        logIn(server, "explorer@example.com", "explorer");
        RalberexHomeActivity home = openExplore();
        // Both category headings must load before any row is tapped.
        waitForText(screen(home), "Morning runs");
        waitForText(screen(home), "Ralberex picks");

        ExpandableListView categories = (ExpandableListView) home.findViewById(R.id.profile_explist);
        // Clicks the first row at position 0; the request check below shows it searched with
        // hash_tag "run".
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        waitForText(screen(home), "Dawn run");
        assertNull(shown(screen(home), "Exam prep"));
        assertEquals("run", lastRequest(server, "alarm/search.json").get("hash_tag"));
    }

    @Test
    public void categorySeeAllListsAllItsAlarms() throws Exception {
        String coach = logIn(server, "coach@example.com", "coach");
        // Six alarms one minute apart (3660 to 3960), all tagged "run"; every one must appear on
        // the see all screen.
        for (int i = 1; i <= 6; i++) {
            alarm(server, coach, "Track " + i, 3600 + i * 60, "hash_words", "run");
        }
        logIn(server, "athlete@example.com", "athlete");
        RalberexHomeActivity home = openExplore();
        ExpandableListView categories = (ExpandableListView) home.findViewById(R.id.profile_explist);
        // Expands the category first, then taps its see all row.
        tapRow(categories, "Morning runs");
        tapRow(categories, "see all");

        assertTrue(shownFragment(home) instanceof NextCuckuusFragment);
        View all = shownFragment(home).getView();
        // The pushed screen takes the category's name as its title.
        assertEquals("Morning runs", text(all, R.id.screen_title));
        for (int i = 1; i <= 6; i++) {
            waitForText(all, "Track " + i);
        }
        assertEquals("run", lastRequest(server, "alarm/search.json").get("hash_tag"));
    }

    @Test
    public void alarmSearchByTextAndFilter() throws Exception {
        String buddy = logIn(server, "buddy@example.com", "buddy");
        String stranger = logIn(server, "stranger@example.com", "stranger");
        String me = logIn(server, "searcher@example.com", "searcher");
        // Only buddy is befriended, so stranger's alarms are those of a non-buddy.
        befriend(server, me, buddy);
        alarm(server, buddy, "Yoga with buddy", 3600);
        // Same owner as the first yoga alarm but typed video, so the just ring filter must drop
        // it.
        alarm(server, buddy, "Yoga video", 3600, "content_type", "video");
        alarm(server, stranger, "Yoga in the park", 3600);
        alarm(server, stranger, "Swim early", 3600);
        final RalberexHomeActivity home = openExplore();
        openAlarmSearch(home);
        ((EditText) home.findViewById(R.id.search_edittext)).setText("yoga");
        home.findViewById(R.id.search_icon).performClick();
        // Before filtering, a non-buddy's alarm matches the keyword; Swim early staying out shows
        // the keyword is applied.
        waitForText(screen(home), "Yoga in the park");
        assertNull(shown(screen(home), "Swim early"));

        ((View) shown(home.findViewById(R.id.search_list_view), "Filter").getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutForFilterWhatJustRing).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutForFilterWithBuddies).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn_atFilter).performClick();
        // Waits for the stranger's row to vanish. "Yoga with buddy" was already in the unfiltered
        // results, so seeing it alone would not prove the filtered page arrived.
        LoggedInSupport.waitUntil("filtered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(screen(home), "Yoga in the park") == null;
            }
        });
        waitForText(screen(home), "Yoga with buddy");
        assertNull(shown(screen(home), "Yoga video"));
        Map<String, String> sent = lastRequest(server, "alarm/search.json");
        assertEquals("yoga", sent.get("keyword"));
        assertEquals("just ring", sent.get("content_type"));
        assertEquals("buddies", sent.get("privacy"));
        // No category was picked in the dialog, and the request still carries category any.
        assertEquals("any", sent.get("category"));
    }

    @Test
    public void peopleSearchAndBuddyRequest() throws Exception {
        String sam = logIn(server, "sam.sleeper@example.com", "sam.sleeper");
        logIn(server, "finder@example.com", "finder");
        final RalberexHomeActivity home = openExplore();
        // Switches to people search and waits for its first list, which shows the Ralberex Picks
        // text.
        home.findViewById(R.id.profile_layout).performClick();
        waitForText(screen(home), "Ralberex Picks");
        ((EditText) home.findViewById(R.id.search_edittext)).setText("sam");
        home.findViewById(R.id.search_icon).performClick();
        // Both must hold: the first list is replaced, and sam.sleeper is listed.
        LoggedInSupport.waitUntil("only sam listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(screen(home), "Ralberex Picks") == null && shown(screen(home), "sam.sleeper") != null;
            }
        });
        View people = home.findViewById(R.id.recyclerview_search_people);
        // rowOf finds the row holding sam's name, so only that row's buddies control is tapped.
        rowOf((ViewGroup) people, shown(people, "sam.sleeper")).findViewById(R.id.buddies_layout).performClick();
        waitForText(screen(home), "Invited");
        // The invite goes to the id logIn returned for sam.
        assertEquals(sam, lastRequest(server, "buddy/invite.json").get("buddy_id"));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void searchLoadsTheNextPageOnScrollUntilTheLastPage() throws Exception {
        String sleeper = logIn(server, "napper@example.com", "napper");
        // 21 alarms, one more than the page size of 20 checked below, so the second and last page
        // holds a single row.
        for (int i = 10; i <= 30; i++) {
            alarm(server, sleeper, "Nap " + i, 3600 + i * 60);
        }
        logIn(server, "pager@example.com", "pager");
        RalberexHomeActivity home = openExplore();
        openAlarmSearch(home);
        ((EditText) home.findViewById(R.id.search_edittext)).setText("nap");
        home.findViewById(R.id.search_icon).performClick();
        waitForText(screen(home), "Nap 10");
        final ListView list = (ListView) home.findViewById(R.id.search_list_view);
        // Row count after the first page, kept so the second page's single added row can be
        // detected.
        final int firstPage = list.getCount();

        scrollToEnd(list);
        LoggedInSupport.waitUntil("second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == firstPage + 1;
            }
        });
        assertEquals("2", lastRequest(server, "alarm/search.json").get("page"));
        assertEquals("20", lastRequest(server, "alarm/search.json").get("size"));
        // Request count once the last page is in; another scroll to the end must not raise it.
        int asked = server.appRequests("alarm/search.json").size();
        scrollToEnd(list);
        waitForText(screen(home), "Nap 30");
        assertEquals(asked, server.appRequests("alarm/search.json").size());
    }

    @Test
    public void popularAlarmsListedByTime() throws Exception {
        String star = logIn(server, "star@example.com", "star");
        String fan = logIn(server, "fan@example.com", "fan");
        // Created later-first, so a list in creation order would fail the position check below.
        String later = alarm(server, star, "Late popular", 3900);
        String early = alarm(server, star, "Early popular", 3600);
        // fan, who is neither the owner nor the viewer, joins both alarms with accepted status.
        api(server, "alarm/toggleJoin.json", "user_id", fan, "alarm_id", later, "status", "accepted", "is_shybird", "no");
        api(server, "alarm/toggleJoin.json", "user_id", fan, "alarm_id", early, "status", "accepted", "is_shybird", "no");
        logIn(server, "newbie@example.com", "newbie");
        // The popular list is pushed straight onto the home activity, without switching tabs.
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        push(home, new PopularCuckuusFragment(), null);
        // Screen coordinates: x at index 0, y at index 1.
        int[] a = new int[2];
        int[] b = new int[2];
        waitForText(screen(home), "Early popular").getLocationOnScreen(a);
        waitForText(screen(home), "Late popular").getLocationOnScreen(b);
        // Early popular must sit higher on the screen than Late popular.
        assertTrue(a[1] < b[1]);
    }

    private static View screen(RalberexHomeActivity home) {
        // The container where the shown tab's fragment is placed; every wait and shown() check in
        // this class looks in it.
        return home.findViewById(R.id.realtabcontent);
    }

    private static RalberexHomeActivity openExplore() {
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        LoggedInSupport.tab(home, 1);
        return home;
    }

    /** Opens the alarm search and waits for its first page of all alarms (a search typed before would race with it). */
    private static void openAlarmSearch(final RalberexHomeActivity home) throws Exception {
        home.findViewById(R.id.cuckuulayout).performClick();
        LoggedInSupport.waitUntil("first page of alarms", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownView(screen(home), R.id.cuckuuswipe) != null;
            }
        });
    }

    /** Flings the list to its end as a finger would, and lets it settle. */
    private static void scrollToEnd(ListView list) {
        // smoothScrollToPosition animates over time, which is why the pause after it is needed.
        list.smoothScrollToPosition(list.getCount() - 1);
        LoggedInSupport.pass(2000);
    }
}
