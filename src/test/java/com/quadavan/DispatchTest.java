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


    /** dispatchNow sends the stored events 20 at a time and deletes what the server took; a failed send keeps them for the retry. */
    @Test
    public void dispatchNowSendsInBatchesOfTwentyAndAFailedSendKeepsTheEvents() throws Exception {
        SdkTestSupport.waitForAuthentication();
        for (int i = 0; i < 45; i++) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("number", i);
            QuadaVan.getBKInstance().createEvent("alarmSet", data, false);
        }

        server.sdkFailStatus = 500;
        assertFalse(dispatchNow());
        assertEquals(45, count("SELECT * FROM Analytics WHERE EventName = 'alarmSet'"));
        assertEquals(20, count("SELECT * FROM Analytics WHERE State = 1"));
        assertEquals(0, server.sdkEvents().size());

        server.sdkFailStatus = 0;
        assertTrue(dispatchNow());
        assertEquals(0, count("SELECT * FROM Analytics WHERE EventName = 'alarmSet'"));
        int sent = 0;
        for (JSONObject event : server.sdkEvents()) {
            sent += "alarmSet".equals(event.optString("eventName")) ? 1 : 0;
        }
        assertEquals(45, sent);
    }

    private static boolean dispatchNow() throws Exception {
        final Boolean[] result = new Boolean[1];
        QuadaVan.getBKInstance().dispatchNow(app(), false, new BKDispatchCallback() {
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
