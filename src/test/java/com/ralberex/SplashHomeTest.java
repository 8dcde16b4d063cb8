/*
 * Checks that the launcher screen, for a user already logged in with the tutorial done, starts
 * home after its delay, finishes itself, and that home opens on its alarm tab. logIn registers
 * through the app's services and writes the preferences the splash reads.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** §1.1: the launcher screen sends a logged-in user to the home screen after its 3 seconds. */
@RunWith(RobolectricTestRunner.class)
public class SplashHomeTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splashSendsLoggedInUserHome() throws Exception {
        UserTestSupport.logIn("splash-home@example.com");
        // Without this flag the splash goes to the tutorial instead, as the new-install test
        // shows.
        SharedPreferencesUtils.writeBoolean(context, "tutorialCompleted", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper's clock by 3 seconds so the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RalberexHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class, next).setup().get();
        // Home is built from the splash's own intent, and is expected to open on "alarm".
        assertEquals("alarm", home.getCurrentTab());
    }
}
