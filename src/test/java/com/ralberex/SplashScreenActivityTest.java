package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 10: the launcher screen hands a new install on to the slide tutorial, which then shows. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest extends StandInTest {


    @Test
    public void newInstallGoesToTutorial() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SlideTutorialActivity.class.getName(), next.getComponent().getClassName());
        SlideTutorialActivity tutorial = Robolectric.buildActivity(SlideTutorialActivity.class, next).setup().get();
        assertNotNull(tutorial.findViewById(R.id.tutorial_view_pager));
        assertEquals(0, tutorial.tutorialPager.getCurrentItem());
    }
}
