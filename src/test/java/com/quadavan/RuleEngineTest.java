/*
 * Checks that the synced inbox keeps the survey message but not the iOS-only one. It also checks
 * that the rule tied to Create_Ralberex events fires only on the third event. After each of the
 * first two events, the test pauses, runs the main looper and finds no started screen. After the
 * third, it expects a BKActivity showing the rule's message.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quadavan.activitymanager.BKActivity;
import com.ralberex.StandInTest;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest extends StandInTest {


    /** processInbox drops the iOS-only message; processEvent counts Create_Ralberex events and the third one shows the rule's in-app message. */
    @Test
    public void inboxIsFilteredAndTheThirdAlarmEventShowsTheRuleActivity() throws Exception {
        SdkTestSupport.waitForInbox();
        assertEquals(1, count("SELECT * FROM Inbox WHERE MessageID = 'm-survey'"));
        assertEquals(0, count("SELECT * FROM Inbox WHERE MessageID = 'm-ios'"));

        for (int i = 1; i <= 3; i++) {
            QuadaVan.getBKInstance().createEvent("Create_Ralberex", new HashMap<String, Object>(), false);
            if (i < 3) {
                // The pause gives the SDK's event handling time to run first. A missing screen
                // then means the rule did not fire, not that it has not fired yet.
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(shadowOf(app()).peekNextStartedActivity());
            }
        }
        Activity shown = SdkTestSupport.showNext().get();
        assertEquals(BKActivity.class, shown.getClass());
        assertNotNull(SdkTestSupport.findText(shown, "Three alarms already!"));
    }
}
