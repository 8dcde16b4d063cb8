/*
 * Checks that the slide tutorial reports the install to installs/track.json exactly once and that
 * skip lands on its login page. The installcount preference marks the report as sent: the test
 * waits on it, then builds a second tutorial and expects no second request.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** §1.1: the slide tutorial of a new install reports the install once and skips to its login page. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tutorialSkipsToLoginPageAndReportsTheInstallOnce() throws Exception {
        SlideTutorialActivity tutorial = Robolectric.buildActivity(SlideTutorialActivity.class).setup().get();
        TestSupport.waitUntil("install ping", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedPreferencesUtils.readBoolean(context, "installcount", false);
            }
        });
        // Exactly one install request, sent with device_type android.
        assertEquals(1, server.appRequests("installs/track.json").size());
        assertEquals("android", server.appRequests("installs/track.json").get(0).get("device_type"));

        tutorial.findViewById(R.id.skip).performClick();
        // Skip moves the pager; idling 3 seconds lets the move and the layout change finish.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The login page is pager index 3.
        assertEquals(3, tutorial.tutorialPager.getCurrentItem());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.first_layout).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.login_with_ralberex).getVisibility());

        // A second tutorial on the same install; with installcount already set, the count must
        // stay at one.
        Robolectric.buildActivity(SlideTutorialActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.appRequests("installs/track.json").size());
    }
}
