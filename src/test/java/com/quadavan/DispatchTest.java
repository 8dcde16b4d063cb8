package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadavan.callback.BKDispatchCallback;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest extends StandInTest {


    /** dispatchNow sends the stored events 20 at a time and deletes what the server took; a failed send keeps them for the retry;
     *  ending the open events with none open does not stop later dispatches. */
    @Test
    public void dispatchNowSendsInBatchesOfTwentyAndAFailedSendKeepsTheEvents() throws Exception {
        SdkTestSupport.waitForAuthentication();
        // 45 events at 20 per batch go out as 20, 20 and 5.
        for (int i = 0; i < 45; i++) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("number", i);
            QuadaVan.getBKInstance().createEvent("alarmSet", data, false);
        }

        // A non-zero sdkFailStatus makes the server answer sends with that status; 0 restores
        // normal answers.
        server.sdkFailStatus = 500;
        assertFalse(dispatchNow(false));
        assertEquals(45, count("SELECT * FROM Analytics WHERE EventName = 'alarmSet'"));
        // After the failed send, only the first batch of 20 is marked State 1. Nothing is deleted
        // and nothing was received.
        assertEquals(20, count("SELECT * FROM Analytics WHERE State = 1"));
        assertEquals(0, server.sdkEvents().size());

        server.sdkFailStatus = 0;
        assertTrue(dispatchNow(false));
        assertEquals(0, count("SELECT * FROM Analytics WHERE EventName = 'alarmSet'"));
        int sent = 0;
        // Only alarmSet events are counted, so other events the server got do not change the total
        // of 45.
        for (JSONObject event : server.sdkEvents()) {
            sent += "alarmSet".equals(event.optString("eventName")) ? 1 : 0;
        }
        assertEquals(45, sent);

        // ending the open events: the second time none is open, and it still calls back; an event created afterwards still goes out
        assertTrue(dispatchNow(true));
        // With nothing left open the call must still call back; otherwise the wait in dispatchNow
        // times out.
        assertTrue(dispatchNow(true));
        QuadaVan.getBKInstance().createEvent("alarmSnoozed", new HashMap<String, Object>(), false);
        assertTrue(dispatchNow(false));
        assertEquals("alarmSnoozed", server.sdkEvents().get(server.sdkEvents().size() - 1).optString("eventName"));
    }

    private static boolean dispatchNow(boolean endOpenEvents) throws Exception {
        // A Boolean wrapper lets null mean "no callback yet", distinct from a false result.
        final Boolean[] result = new Boolean[1];
        QuadaVan.getBKInstance().dispatchNow(app(), endOpenEvents, new BKDispatchCallback() {
            @Override
            public void onDispatchComplete(boolean dispatched) {
                result[0] = dispatched;
            }
        });
        TestSupport.waitUntil("dispatch complete", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }
}
