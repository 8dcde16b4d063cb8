/*
 * Checks the launcher screen's two routes that don't log in: a new install goes straight to the
 * slide tutorial on its first page, and when the server's current API version is raised from 1.8
 * to 1.9 the splash asks for an update whose OK opens the store listing.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralberex.utils.SharedPreferencesUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The launcher screen hands a new install on to the slide tutorial, which then shows; an older app is asked to update. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest extends StandInTest {


    @Test
    public void newInstallGoesToTutorial() {
        // With no tutorial flag the tutorial is started during setup, so no looper idling is
        // needed before reading the intent.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SlideTutorialActivity.class.getName(), next.getComponent().getClassName());
        SlideTutorialActivity tutorial = Robolectric.buildActivity(SlideTutorialActivity.class, next).setup().get();
        assertNotNull(tutorial.findViewById(R.id.tutorial_view_pager));
        // The tutorial opens on page 0.
        assertEquals(0, tutorial.tutorialPager.getCurrentItem());
    }

    @Test
    public void olderApiVersionShowsUpdateAlertThatOpensTheStore() throws Exception {
        // The version is a field of the server shared by the class, so it is put back to 1.8 in
        // finally.
        server.currentApiVersion = "1.9";
        try {
            SharedPreferencesUtils.writeBoolean(RuntimeEnvironment.getApplication(), "tutorialCompleted", true);
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            UserTestSupport.waitForMessage(splash, "A new version of Ralberex is available. Update now?");
            // The update dialog offers Cancel besides OK.
            assertEquals("Cancel", ((TextView) splash.dialog.findViewById(R.id.alert_cancel)).getText().toString());
            splash.dialog.findViewById(R.id.alert_ok).performClick();
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.ralberex", store.getDataString());
        } finally {
            server.currentApiVersion = "1.8";
        }
    }
}
