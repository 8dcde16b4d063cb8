/*
 * Checks what the SDK keeps once its session has synced the inbox: the survey message's title, an
 * activity tag, the rating activity's repeat settings and an image unzipped from a bundle. It then
 * checks what fetchInboxInfo reports. The listener is called asynchronously with one map per
 * message, and each map's "activities" entry names an activity. The test builds a name/id/type
 * string for each one into a list, polls until the list is non-empty, and compares the sorted
 * result.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.inbox.InboxManager;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxTest extends StandInTest {


    /** After authentication the inbox is stored (messages, activities, tags), the bundles unzipped, and fetchInboxInfo lists the inbox activities. */
    @Test
    public void inboxIsStoredAndFetchInboxInfoListsIt() throws Exception {
        SdkTestSupport.waitForInbox();
        assertEquals(Arrays.asList("Tell us how you sleep"), SdkTestSupport.rows("SELECT Title FROM Inbox WHERE MessageID = 'm-survey'"));
        assertEquals(1, count("SELECT * FROM ActivityTags WHERE ActID = 'a-survey' AND ActTag = 'iAgree'"));
        // RatingTest relies on these stored values, RepeatCount 2 and vInboxFlag 1, when it
        // expects the rating campaign to show twice.
        assertEquals(1, count("SELECT * FROM Activities WHERE ActID = 'a-rating' AND RepeatCount = 2 AND vInboxFlag = 1"));
        assertTrue(new File(InboxManager.getInboxDir(SdkTestSupport.app()), "tutorial1/tutorial2.png").exists());

        final List<String> names = new ArrayList<String>();
        QuadaVan.getBKInstance().fetchInboxInfo(new BKInboxAccessListener() {
            @Override
            public void onMessagesAvailable(List<HashMap<String, Object>> messages) {
                for (HashMap<String, Object> message : messages) {
                    Map<?, ?> activity = (Map<?, ?>) message.get("activities");
                    names.add(activity.get("actName") + "/" + activity.get("activityId") + "/" + activity.get("type"));
                }
            }
        });
        // One callback appends every message it receives, so the list is complete once it is
        // non-empty, provided the SDK answers in a single call.
        TestSupport.waitUntil("inbox info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !names.isEmpty();
            }
        });
        // The list is sorted because the callback's order is not part of what is checked. Each
        // activityId is the activity id with a further id appended directly, e.g. "a-survey"
        // followed by "c-survey".
        Collections.sort(names);
        assertEquals(Arrays.asList("Rate us/a-ratingc-rating/1", "Sleep survey/a-surveyc-survey/0",
                "Weekend wake-up/a-poll-piec-poll-pie/5"), names);
    }
}
