/*
 * Checks the swipe tutorial screen the SDK opens for a tutorial activity. Its pager must hold two
 * pages with an image shown. Closing after moving to the second page must store a status for the
 * activity row. It must also send an event that records the furthest page index reached against
 * the page count.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.quadavan.activitymanager.BKActivityTypes;
import com.ralberex.StandInTest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends StandInTest {


    /** The swipe tutorial pages through the bundle's images; closing it reports how far the user got and uses up its one showing. */
    @Test
    public void swipeTutorialShowsItsPagesAndReportsTheSkip() throws Exception {
        SdkTestSupport.waitForInbox();
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_TUTORIAL, "firstIcon", new SdkTestSupport.Calls());
        ActivityController<? extends Activity> screen = SdkTestSupport.showNext();
        Activity tutorial = screen.get();
        ViewPager pager = find(tutorial.getWindow().getDecorView(), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView page = (ImageView) tutorial.findViewById(R.id.TUTORIAL_IMAGE_VIEW_ID);
        assertNotNull(page.getDrawable());

        // Idling the main looper runs whatever the page change posted, so the close that follows
        // sees page index 1, which the event reports as maxSlideIndex 1 of totalScreenCount 2.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The close button, not a swipe past the last page, ends the tutorial here.
        tutorial.findViewById(R.id.IAM_ID_CLOSE_BUTTON).performClick();
        SdkTestSupport.waitUntilClosed(screen);
        // After closing, the stored row for the activity must read "1"; rows returns each column
        // value as a string in a list.
        assertEquals(Arrays.asList("1"), SdkTestSupport.rows("SELECT ActStatus FROM Activities WHERE ActID = 'a-tutorial'"));
        // Takes the parameters of the first event sent with code 124.
        JSONObject skipped = SdkTestSupport.params(SdkTestSupport.sentEvents(server), 124).get(0);
        assertEquals("a-tutorial", skipped.getString("activityId"));
        assertEquals(1, skipped.getInt("maxSlideIndex"));
        assertEquals(2, skipped.getInt("totalScreenCount"));
    }
}
