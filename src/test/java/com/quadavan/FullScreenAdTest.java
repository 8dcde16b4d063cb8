/*
 * Runs the full-screen ad from the app side. BaseActivity.getAds opens BKInterstitialAdActivity,
 * the test closes it with its ImageButton, and then it checks the Activities table row and the
 * events the server received.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ImageButton;

import com.quadavan.activity.ads.BKInterstitialAdActivity;
import com.quadavan.activity.ads.views.BKInterstitialAdView;
import com.ralberex.BaseActivity;
import com.ralberex.StandInTest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest extends StandInTest {


    /** The app's getAds(tag) shows the full-screen ad; closing it uses up its showing and reports display and skip. */
    @Test
    public void fullScreenAdShowsAndIsReported() throws Exception {
        SdkTestSupport.waitForInbox();
        // setup takes BaseActivity through create, start and resume before getAds is called.
        BaseActivity app = Robolectric.buildActivity(BaseActivity.class).setup().get();
        app.getAds("forgotPassword");
        ActivityController<? extends Activity> screen = SdkTestSupport.showNext();
        Activity ad = screen.get();
        assertEquals(BKInterstitialAdActivity.class, ad.getClass());
        assertNotNull(find(ad.getWindow().getDecorView(), BKInterstitialAdView.class));

        // find returns the first ImageButton in the decor view, which the test uses to close the
        // ad.
        find(ad.getWindow().getDecorView(), ImageButton.class).performClick();
        SdkTestSupport.waitUntilClosed(screen);
        // ActStatus "1" for a-fullscreen shows that this showing has been used up.
        assertEquals(Arrays.asList("1"), SdkTestSupport.rows("SELECT ActStatus FROM Activities WHERE ActID = 'a-fullscreen'"));
        List<JSONObject> events = SdkTestSupport.sentEvents(server);
        // The subtype-126 and subtype-124 events must both carry adId ad3.
        assertEquals("ad3", SdkTestSupport.params(events, 126).get(0).getString("adId"));
        assertEquals("ad3", SdkTestSupport.params(events, 124).get(0).getString("adId"));
    }
}
