/*
 * Broadcasts the install-referrer intent and reads back what the receiver logged under the
 * ReferrerReceiver tag. The log should hold the action, the whole referrer string and the
 * utm_content value, ad42, in that order.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.ralberex.StandInTest;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest extends StandInTest {


    /** The Play Store's install referrer reaches the manifest's receiver, which picks the ad id out of utm_content. */
    @Test
    public void installReferrerGivesTheAdId() {
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google&utm_content=ad42&utm_campaign=wake"));
        // Idling the main looper delivers the broadcast to the manifest's receiver before the log
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReferrerReceiver")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("com.android.vending.INSTALL_REFERRER", "utm_source=google&utm_content=ad42&utm_campaign=wake", "ad42"), logged);
    }
}
