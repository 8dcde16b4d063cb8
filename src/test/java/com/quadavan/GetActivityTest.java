/*
 * Runs four getActivity cases in one test, each waiting on the one before. They are a login
 * message shown through BaseActivity.showActivity, a rating screen closed by its close button, a
 * tag with no activity, and a full-screen ad whose ads.txt was deleted. SdkTestSupport.Calls
 * records callbacks as strings such as created, destroyed, or error with its code.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quadavan.activity.ads.BKInterstitialAdActivity;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.inbox.InboxManager;
import com.ralberex.BaseActivity;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;
import com.ralberex.app.RalberexHomeActivity;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GetActivityTest extends StandInTest {


    /**
     * The app's showActivity(tag) shows the tag's activity in the SDK's host screen and opens the app page of its deep link;
     * getActivity calls back created and destroyed, -1 for a tag without activity, -3 for an ad whose content is missing.
     */
    @Test
    public void getActivityShowsTheHostScreenAndCallsBack() throws Exception {
        SdkTestSupport.waitForInbox();
        BaseActivity login = Robolectric.buildActivity(BaseActivity.class).setup().get();
        login.showActivity("login");
        ActivityController<? extends Activity> message = SdkTestSupport.showNext();
        assertEquals(BKActivity.class, message.get().getClass());
        // Tapping the button starts the deep-linked page; that intent is read before waiting for
        // the message to close.
        SdkTestSupport.tap(message.get(), "Invite buddies");
        Intent page = shadowOf(app()).getNextStartedActivity();
        SdkTestSupport.waitUntilClosed(message);
        assertEquals(RalberexHomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("buddy_ranking", page.getStringExtra("type"));

        SdkTestSupport.Calls calls = new SdkTestSupport.Calls();
        // With ACTIVITY_ANY the tag picks the activity; the recorded calls show goRalberex
        // resolves to the ratings activity.
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_ANY, "goRalberex", calls);
        ActivityController<? extends Activity> rating = SdkTestSupport.showNext();
        rating.get().findViewById(R.id.ID_CLOSE_BUTTON).performClick();
        SdkTestSupport.waitUntilClosed(rating);
        // The exact list shows that both callbacks arrive once each, in this order.
        assertEquals(Arrays.asList("created ACTIVITY_RATINGS", "destroyed ACTIVITY_RATINGS"), calls.calls);

        final SdkTestSupport.Calls missing = new SdkTestSupport.Calls();
        // No screen opens for this tag, so the test polls the callback list instead of calling
        // showNext.
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_ANY, "nowhere", missing);
        TestSupport.waitUntil("error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return missing.calls.equals(Arrays.asList("error -1"));
            }
        });

        // delete must return true, so the file existed; the ad stays registered but its content is
        // gone.
        assertTrue(new File(InboxManager.getInboxDir(app()), "fullscreen1/ads.txt").delete());
        SdkTestSupport.Calls broken = new SdkTestSupport.Calls();
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_FULLSCREEN_AD, "forgotPassword", broken);
        Activity ad = SdkTestSupport.showNext().get();
        assertEquals(BKInterstitialAdActivity.class, ad.getClass());
        // The ad screen still opens but is already finishing, and only error -3 is reported.
        assertTrue(ad.isFinishing());
        assertEquals(Arrays.asList("error -3"), broken.calls);
    }
}
