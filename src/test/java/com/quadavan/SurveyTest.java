/*
 * Drives the survey screen end to end in one test: it opens the survey through the SDK, walks its
 * pages by tapping an option and typing a free-text answer, then checks what the server recorded.
 * Each step waits on the one before it. The inbox is awaited before the survey is requested. The
 * server's response list is polled until it holds one entry before that entry is read. The screen
 * must close before the lifecycle calls and the sent event are checked.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.findText;
import static com.quadavan.SdkTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quadavan.activitymanager.BKActivityTypes;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends StandInTest {


    /** The survey shows its questions one by one; the answers and the taken event reach the server, then it closes. */
    @Test
    public void surveyAnswersReachTheServer() throws Exception {
        SdkTestSupport.waitForInbox();
        SdkTestSupport.Calls calls = new SdkTestSupport.Calls();
        // The Calls object collects the screen's lifecycle callbacks as the strings compared at
        // the end, where exactly one create and one destroy are expected.
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_SURVEY, "iAgree", calls);
        // The controller is kept so that waitUntilClosed can watch this same screen at the end.
        ActivityController<? extends Activity> screen = SdkTestSupport.showNext();
        Activity survey = screen.get();
        assertNotNull(findText(survey, "Help us make mornings better"));

        tap(survey, "Continue");
        tap(survey, "Fresh");
        // Moves past the page with the chosen option to the free-text page that follows it.
        survey.findViewById(R.id.SURVEY_BUTTON_NEXT_LAYOUT).performClick();
        // The answer field is reached through its question's parent layout, where it is the second
        // child (index 1).
        ViewGroup freeText = (ViewGroup) findText(survey, "What would help you get up?").getParent();
        ((EditText) freeText.getChildAt(1)).setText("An earlier night");
        // The click does not wait for the upload, so the next step polls the server's response
        // list instead of reading it at once.
        survey.findViewById(R.id.SURVEY_SUBMIT_BUTTON_NEXT).performClick();
        TestSupport.waitUntil("survey response", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.activityResponses().size() == 1;
            }
        });
        JSONObject response = server.activityResponses().get(0);
        assertEquals("a-survey", response.getString("activityId"));
        assertEquals("c-survey", response.getString("campaignId"));
        JSONArray answers = response.getJSONArray("responses");
        // The first answer holds the chosen option as the first entry of its response array, and
        // the second answer holds the typed text as its explanation.
        assertEquals("o1", answers.getJSONObject(0).getJSONArray("response").getJSONObject(0).getString("option_id"));
        assertEquals("An earlier night", answers.getJSONObject(1).getString("explanation"));

        SdkTestSupport.waitUntilClosed(screen);
        assertEquals(Arrays.asList("created ACTIVITY_SURVEY", "destroyed ACTIVITY_SURVEY"), calls.calls);
        // From all events sent, this takes the parameters of the first one with code 121, which
        // must carry the survey's activity id.
        JSONObject taken = SdkTestSupport.params(SdkTestSupport.sentEvents(server), 121).get(0);
        assertEquals("a-survey", taken.getString("activityId"));
    }
}
