/*
 * Opens the opinion poll for "thirdIcon" once the inbox has synced, picks an answer and votes. It
 * then checks the results view: percentage labels for the options and a BarChart. A second tap on
 * Vote sends the answer. The test checks on the server that the answer carries the poll's activity
 * id and the chosen option's opinion_id, and that the screen then finishes itself.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.find;
import static com.quadavan.SdkTestSupport.findText;
import static com.quadavan.SdkTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.quadavan.activity.opinionpoll.charting.BarChart;
import com.quadavan.activitymanager.BKActivityTypes;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpinionPollTest extends StandInTest {


    /** The vote shows everyone's results (fetched from the server, plus the user's own vote) as bars, then the answer is sent. */
    @Test
    public void voteShowsTheResultsAndSendsTheAnswer() throws Exception {
        SdkTestSupport.waitForInbox();
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_OPINION_POLL, "thirdIcon", new SdkTestSupport.Calls());
        ActivityController<? extends Activity> screen = SdkTestSupport.showNext();
        final Activity poll = screen.get();
        assertNotNull(findText(poll, "When do you get up on weekdays?"));

        // tap walks up from the label to the nearest clickable view or list row, so the option is
        // selected as a touch would select it.
        tap(poll, "6 to 7");
        tap(poll, "Vote");
        // The results come from the server, so the test polls until a label appears instead of
        // checking right after the tap.
        TestSupport.waitUntil("results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(poll, "Before 6 (60%)") != null;
            }
        });
        assertNotNull(findText(poll, "6 to 7 (20%)"));
        assertNotNull(find(poll.getWindow().getDecorView(), BarChart.class));

        // Tapping "Vote" a second time sends the answer. Sending is asynchronous, so the response
        // count is polled.
        tap(poll, "Vote");
        TestSupport.waitUntil("answer sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.activityResponses().size() == 1;
            }
        });
        JSONObject answer = server.activityResponses().get(0);
        assertEquals("a-poll", answer.getString("activityId"));
        // p2 is the opinion_id recorded for the "6 to 7" option chosen above.
        assertEquals("p2", answer.getJSONObject("responses").getString("opinion_id"));
        SdkTestSupport.waitUntilClosed(screen);
    }
}
