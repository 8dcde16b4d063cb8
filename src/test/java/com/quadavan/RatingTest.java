/*
 * Runs the "goRalberex" rating campaign three times against one synced inbox. A two-star rating
 * asks for feedback, and pressing submit again sends the value and the text together. A five-star
 * rating sends the value and, once the redirection is accepted, starts a view intent for the app's
 * store page. The third request opens no screen and gets only an error callback. rate taps the
 * star bar by coordinates. waitForResponse polls the server's activity responses for an exact
 * count, so each step reads its own answer.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.find;
import static com.quadavan.SdkTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.uicomponents.BKUIAbsRatingBar;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RatingTest extends StandInTest {


    /**
     * A low rating asks for feedback and sends both; a high one (the campaign shows twice) sends it and sends the user to the
     * Play Store; a third request finds the rating taken.
     */
    @Test
    public void ratingSendsValueAndFeedbackOrOpensTheStore() throws Exception {
        SdkTestSupport.waitForInbox();
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_RATINGS, "goRalberex", new SdkTestSupport.Calls());
        ActivityController<? extends Activity> screen = SdkTestSupport.showNext();
        Activity rating = screen.get();
        assertNotNull(findText(rating, "How do you like Ralberex?"));
        rate(rating, 2);
        rating.findViewById(R.id.RATING_BUTTON_SUBMIT_RATING).performClick();
        // Runs a second of delayed main-thread work so that the feedback field brought up by the
        // low rating can be found.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        find(rating.getWindow().getDecorView(), EditText.class).setText("More ringtones");
        // The same submit button now sends the rating together with the feedback text.
        rating.findViewById(R.id.RATING_BUTTON_SUBMIT_RATING).performClick();
        JSONObject sent = waitForResponse(1).getJSONObject("responses");
        assertEquals(2, sent.getInt("rating_value"));
        assertEquals("More ringtones", sent.getString("rating_feedback"));
        SdkTestSupport.waitUntilClosed(screen);

        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_RATINGS, "goRalberex", new SdkTestSupport.Calls());
        screen = SdkTestSupport.showNext();
        rating = screen.get();
        rate(rating, 5);
        rating.findViewById(R.id.RATING_BUTTON_SUBMIT_RATING).performClick();
        // Accepting the redirection sends the rating and starts the store intent checked below.
        rating.findViewById(R.id.RATING_BUTTON_REDIRECTION_YES).performClick();
        assertEquals(5, waitForResponse(2).getJSONObject("responses").getInt("rating_value"));
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralberex", store.getDataString());

        SdkTestSupport.waitUntilClosed(screen);
        final SdkTestSupport.Calls third = new SdkTestSupport.Calls();
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_RATINGS, "goRalberex", third);
        TestSupport.waitUntil("already taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The only callback expected is error -2, with no "created" entry before it.
                return third.calls.equals(Arrays.asList("error -2"));
            }
        });
    }

    /** Touches the star bar at the given star. */
    private static void rate(Activity rating, int stars) {
        BKUIAbsRatingBar bar = find(rating.getWindow().getDecorView(), BKUIAbsRatingBar.class);
        // Aims at the middle of the chosen star, with five equal stars measured from the left
        // padding. For example, width 500, padding 0 and stars 2 give x = 500 * 1.5 / 5 = 150, the
        // center of the second star.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft()) * (stars - 0.5f) / 5;
        // A single ACTION_UP at half the bar's height sets the rating. The assert confirms the bar
        // took exactly that number of stars.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(stars, (int) bar.getRating());
    }

    private static JSONObject waitForResponse(final int count) throws Exception {
        TestSupport.waitUntil("rating response " + count, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.activityResponses().size() == count;
            }
        });
        // Waiting for an exact size and then taking the last index returns this step's response,
        // e.g. count 2 returns element 1.
        return server.activityResponses().get(count - 1);
    }
}
