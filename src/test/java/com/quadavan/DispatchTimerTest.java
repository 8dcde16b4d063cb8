/*
 * Checks how setDispatchEventTime clamps its value through the Dispatch_Event_Time preference,
 * then measures how long the timer takes to send a created event after authentication.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadavan.utils.AppPreferences;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchTimerTest extends StandInTest {


    /** The dispatch interval is held between 10 s and 120 s; the timer started at authentication sends the events at that pace. */
    @Test
    public void theTimerSendsTheEventsAtTheIntervalHeldWithinItsBounds() throws Exception {
        // 500000 ms is above the bound and is stored as 120000; 1000 ms is below it and is stored
        // as 10000.
        QuadaVan.getBKInstance().setDispatchEventTime(500000);
        assertEquals(120000, AppPreferences.getInstance(app()).getLong("Dispatch_Event_Time", 0));
        QuadaVan.getBKInstance().setDispatchEventTime(1000);
        assertEquals(10000, AppPreferences.getInstance(app()).getLong("Dispatch_Event_Time", 0));

        // start is taken before authentication, so the measured time includes it; it must reach at
        // least the 10000 ms interval set above.
        long start = System.currentTimeMillis();
        SdkTestSupport.waitForAuthentication();
        // The event is only created, not dispatched, so only the timer can send it.
        QuadaVan.getBKInstance().createEvent("alarmSet", new HashMap<String, Object>(), false);
        TestSupport.waitUntil("the timer sent the event", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans every received event for the eventName alarmSet.
                for (JSONObject event : server.sdkEvents()) {
                    if ("alarmSet".equals(event.optString("eventName"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertTrue(System.currentTimeMillis() - start >= 10000);
    }
}
