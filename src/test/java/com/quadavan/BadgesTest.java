/*
 * Follows one badge through the SDK. The badges helper turns the asynchronous getBadges callback
 * into a list. The badge screen is opened through getActivity with the secondIcon tag, and the
 * helper is called again to see the status change. Closing the screen sends an event, which is
 * read back from the events the server received.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKBadgeAccessListener;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BadgesTest extends StandInTest {


    /** getBadges lists the inbox's badge, not yet achieved; showing the badge screen achieves it and reports it. */
    @Test
    public void badgeScreenAchievesTheBadge() throws Exception {
        SdkTestSupport.waitForInbox();
        // Index 0 assumes the Early Bird badge is listed first.
        final HashMap<String, Object> listed = badges().get(0);
        assertEquals("Early Bird badge", listed.get("title"));
        assertEquals("2", listed.get("status"));
        // The image path may point to a file that is written after the listing, so the test polls
        // for it instead of asserting at once.
        TestSupport.waitUntil("badge image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File((String) listed.get("image")).exists();
            }
        });

        // Calls only collects the callbacks here; its content is not checked.
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_BADGES, "secondIcon", new SdkTestSupport.Calls());
        ActivityController<? extends Activity> screen = SdkTestSupport.showNext();
        final Activity badge = screen.get();
        // Polls for the title because the screen may fill its views asynchronously.
        TestSupport.waitUntil("badge shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(badge, "Early Bird") != null;
            }
        });
        // Asks the SDK again before closing: status "1" and a non-null "at" show the achievement
        // was recorded while the screen was shown.
        HashMap<String, Object> achieved = badges().get(0);
        assertEquals("1", achieved.get("status"));
        assertNotNull(achieved.get("at"));

        badge.findViewById(R.id.IAM_ID_CLOSE_BUTTON).performClick();
        // Waits for the screen to finish before reading sent events, so the subtype-121 event for
        // a-badge with activityType 9 has gone out.
        SdkTestSupport.waitUntilClosed(screen);
        JSONObject taken = SdkTestSupport.params(SdkTestSupport.sentEvents(server), 121).get(0);
        assertEquals("a-badge", taken.getString("activityId"));
        assertEquals(9, taken.getInt("activityType"));
    }

    /**
     * Turns the callback-based getBadges into a blocking call. Results are copied into a list, and
     * a one-element flag polled by waitUntil marks that the callback ran. Without the flag, an
     * empty answer could not be told apart from no answer yet.
     */
    private static List<HashMap<String, Object>> badges() throws Exception {
        final List<HashMap<String, Object>> badges = new ArrayList<HashMap<String, Object>>();
        final boolean[] done = new boolean[1];
        QuadaVan.getBKInstance().getBadges(new BKBadgeAccessListener() {
            @Override
            public void onBadgesAvailable(List<HashMap<String, Object>> list) {
                badges.addAll(list);
                done[0] = true;
            }
        });
        TestSupport.waitUntil("badges", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return badges;
    }
}
