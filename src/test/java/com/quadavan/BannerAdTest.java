/*
 * Exercises the banner ad path end to end. getActivity with the banner type hands a View to
 * BKBannerAdCallback, and the test mounts it in a plain Activity's FrameLayout. It then checks the
 * ViewPager rotation, the web page opened on tap, the events the server received, and removal by
 * stopAds. The main looper is idled by hand, so rotation only advances when the test lets time
 * pass.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadavan.activity.ads.BKAdsWebActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKBannerAdCallback;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends StandInTest {


    /** The banner for the final alarm screen is handed to the app, rotates its ads, opens the ad's page when tapped and reports both. */
    @Test
    public void bannerRotatesAndOpensTheAdPage() throws Exception {
        SdkTestSupport.waitForInbox();
        // The array holder lets the callback pass the view out of the anonymous class.
        final View[] banner = new View[1];
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_BANNER_AD, "finalAlarm", new BKBannerAdCallback() {
            @Override
            public void getBannerView(View view, String tag) {
                banner[0] = view;
            }

            @Override
            public void onErrorOccurred(int errorCode) {
            }
        });
        TestSupport.waitUntil("banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner[0] != null;
            }
        });
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout bottom = new FrameLayout(screen);
        screen.setContentView(bottom);
        bottom.addView(banner[0]);
        // Idling the looper lets the attached banner lay out and load its first page.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = find(banner[0], ViewPager.class);
        assertEquals(0, pager.getCurrentItem());
        // Looks up the first page's image by the Integer tag 0; a null drawable would mean the ad
        // image was not loaded.
        ImageView coffee = (ImageView) pager.findViewWithTag(0);
        assertNotNull(coffee.getDrawable());

        coffee.performClick();
        // The tap starts BKAdsWebActivity, whose WebView must have loaded the ad's URL.
        Activity page = SdkTestSupport.showNext().get();
        assertEquals(BKAdsWebActivity.class, page.getClass());
        assertEquals("https://www.alarmapp.example/coffee", shadowOf((WebView) find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // Advancing the clock by 6 s must move the pager from item 0 to item 1, so one rotation
        // has to happen within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());
        List<String> shown = new ArrayList<String>();
        List<JSONObject> events = SdkTestSupport.sentEvents(server);
        // Collects the adId of every subtype-126 event in sent order; ad1 then ad2 matches the
        // pages shown before and after the rotation.
        for (JSONObject displayed : SdkTestSupport.params(events, 126)) {
            shown.add(displayed.getString("adId"));
        }
        assertEquals(Arrays.asList("ad1", "ad2"), shown);
        // The subtype-127 event is checked only for the tapped ad1.
        assertEquals("ad1", SdkTestSupport.params(events, 127).get(0).getString("adId"));

        // stopAds must detach the banner from the FrameLayout it was added to.
        QuadaVan.getBKInstance().stopAds(banner[0], BKActivityTypes.ACTIVITY_BANNER_AD);
        assertNull(banner[0].getParent());
    }
}
