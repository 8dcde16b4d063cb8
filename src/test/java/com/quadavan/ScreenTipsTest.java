/*
 * Tests screen tips in two ways. End to end, getActivity with the signUp tag launches
 * BkScreenTipActivity, its tip dialog is tapped away, and the test checks that the tip's isTaken
 * flag is saved in the activity's stored ActivityData JSON, that the callback saw create then
 * destroy, and that events reached the server. In isolation, a ScreenTipsView is built over
 * hand-written JSON to check lookup by tag.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.quadavan.activity.screenTips.ScreenTipsView;
import com.quadavan.activity.screenTips.pojos.ScreenTipGroup;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BkScreenTipActivity;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenTipsTest extends StandInTest {


    /** The sign-up screen's tip shows over the app; tapping it closes it, marks it taken and reports it. */
    @Test
    public void screenTipShowsAndIsTakenWhenTapped() throws Exception {
        SdkTestSupport.waitForInbox();
        SdkTestSupport.Calls calls = new SdkTestSupport.Calls();
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_SCREEN_TIPS, "signUp", calls);
        // The tip is a dialog over this activity, so it is read from ShadowDialog rather than from
        // the activity's own views.
        ActivityController<? extends Activity> screen = SdkTestSupport.showNext();
        assertEquals(BkScreenTipActivity.class, screen.get().getClass());
        final Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        View content = tip.getWindow().getDecorView();
        assertNotNull(findText(content, "A profile photo helps your buddies find you."));

        SdkTestSupport.tap(content, "A profile photo helps your buddies find you.");
        assertFalse(tip.isShowing());
        // The flag is written after the tap has been handled, hence the polling; it sits in the
        // first entry of the screentips array in the stored JSON.
        TestSupport.waitUntil("tip marked taken", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<String> data = SdkTestSupport.rows("SELECT ActivityData FROM Activities WHERE ActID = 'a-tips'");
                return new JSONObject(data.get(0)).getJSONArray("screentips").getJSONObject(0).getInt("isTaken") == 1;
            }
        });
        // The callback log is only complete once the host activity has closed.
        SdkTestSupport.waitUntilClosed(screen);
        assertEquals(Arrays.asList("created ACTIVITY_SCREEN_TIPS", "destroyed ACTIVITY_SCREEN_TIPS"), calls.calls);
        List<JSONObject> events = SdkTestSupport.sentEvents(server);
        // The tap reports the tip's ID under event code 121 and the activity's ID under code 122.
        assertEquals("t1", SdkTestSupport.params(events, 121).get(0).getString("tipId"));
        assertEquals("a-tips", SdkTestSupport.params(events, 122).get(0).getString("activityId"));
    }

    /** Looking a tip up by the screen's tag passes over a tip that has no tags. */
    @Test
    public void tagLookupPassesOverATipWithoutTags() throws Exception {
        // The org.json parser accepts the unquoted keys and single-quoted strings in these
        // literals. The untagged tip is listed first, so the lookup must step past it.
        JSONObject untagged = new JSONObject("{tipId: 't0', opacity: '1', textStyle: [], isTaken: 0}");
        JSONObject tagged = new JSONObject("{tipId: 't1', opacity: '1', textStyle: [], tag: ['signUp'], isTaken: 1}");
        ActivityData data = new ActivityData();
        data.setScreenTipsData(new ScreenTipGroup(new JSONObject().put("tag_type", 1).put("tip_type", 0)
                .put("screentips", new JSONArray().put(untagged).put(tagged))));
        // createTipView is expected to find the tagged tip t1 and return a view rather than null.
        assertNotNull(new ScreenTipsView(Robolectric.buildActivity(Activity.class).setup().get(), data, null).createTipView("signUp"));
    }
}
