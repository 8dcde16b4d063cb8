/*
 * Robolectric test of the QuadaVan analytics API that checks the rows it writes to the Analytics
 * table. Events are created with a name, type codes and JSON params, then closed by id, by id with
 * extra params, or by name. terminate must end every open event, empty the session id, broadcast a
 * close-all action and make later createEvent calls return null.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quadavan.utils.AppPreferences;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends StandInTest {


    /** Custom, page-view and timed events are stored in Analytics and closed by their id, params or name; terminate ends the session. */
    @Test
    public void eventsAreStoredAndClosedAndTerminateEndsTheSession() throws Exception {
        SdkTestSupport.waitForAuthentication();
        QuadaVan bk = QuadaVan.getBKInstance();
        String alarmSet = bk.createEvent("alarmSet", map("alarm", "wake up"), true);
        String alarmShared = bk.createEvent("alarmShared", null, true);
        String home = bk.createEvent("pageViewNative", map("pageTo", "Home"), true);
        String settings = bk.createEvent("pageViewNative", map("pageTo", "Settings"), true);
        final String firstSnooze = bk.createEvent("alarmSnooze", null, true);
        String secondSnooze = bk.createEvent("alarmSnooze", null, true);
        // Stored as name|type|subtype: a custom event is 8|0 and a native page view 5|112.
        assertEquals("alarmSet|8|0", event(alarmSet));
        assertEquals("pageViewNative|5|112", event(home));
        // The page view also records pageFrom Launch, which the test never passed.
        assertTrue(params(home).contains("\"pageTo\":\"Home\"") && params(home).contains("\"pageFrom\":\"Launch\""));
        // By now the Home page view has an end time while Settings, the newest, does not; custom
        // events stay open until closed.
        assertTrue(!closed(alarmSet) && closed(home) && !closed(settings));

        bk.closeEvent(alarmSet);
        bk.closeEvent(alarmShared, map("friends", 3));
        // Closing by name with the argument 1 is expected to end only the earliest open
        // alarmSnooze.
        bk.closeEvent("alarmSnooze", 1);
        // This close completes asynchronously, so the test polls rather than asserting at once.
        TestSupport.waitUntil("earliest snooze closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closed(firstSnooze);
            }
        });
        assertTrue(closed(alarmSet) && closed(alarmShared) && !closed(secondSnooze));
        // Params given at create time and those given at close time are both stored as JSON in the
        // String column.
        assertTrue(params(alarmSet).contains("{\"alarm\":\"wake up\"}") && params(alarmShared).contains("{\"friends\":3}"));

        // terminate ends the open events asynchronously, checked by polling for rows with no
        // EndTime.
        bk.terminate(app());
        TestSupport.waitUntil("open events ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("SELECT EventID FROM Analytics WHERE EndTime IS NULL").isEmpty();
            }
        });
        // The session event id is emptied, not removed; a removed key would read back as the "-"
        // default.
        assertEquals("", AppPreferences.getInstance(app()).getString("Session_Event_ID", "-"));
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        assertEquals("com.ralberex.BKCloseAllActivities", broadcasts.get(broadcasts.size() - 1).getAction());
        assertNull(bk.createEvent("alarmSet", map("alarm", "again"), true));
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    private static String event(String eventId) {
        // Joins the three columns into one string so a single assertEquals checks them all; get(0)
        // throws when the id has no row.
        return rows("SELECT EventName || '|' || EventType || '|' || EventSubType FROM Analytics WHERE EventID = ?", eventId).get(0);
    }

    private static String params(String eventId) {
        return rows("SELECT String FROM Analytics WHERE EventID = ?", eventId).get(0);
    }

    private static boolean closed(String eventId) {
        return !rows("SELECT EventID FROM Analytics WHERE EventID = ? AND EndTime IS NOT NULL", eventId).isEmpty();
    }
}
