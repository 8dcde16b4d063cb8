package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.findText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import com.quadavan.activitymanager.BKActivityTypes;
import com.ralberex.StandInTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Beside TutorialTest (the SDK's session is one a test class): the swipe tutorial's sections. */
@RunWith(RobolectricTestRunner.class)
public class TutorialSectionTest extends StandInTest {

    /** The tutorial's section shows as a button with its title and colours; a tap submits the tutorial with the section's element id and closes it. */
    @Test
    public void sectionButtonSubmitsAndClosesTheTutorial() throws Exception {
        SdkTestSupport.waitForInbox();
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_TUTORIAL, "firstIcon", new SdkTestSupport.Calls());
        ActivityController<? extends Activity> screen = SdkTestSupport.showNext();
        Button gotIt = (Button) findText(screen.get(), "Got it");
        // The section's colour is set as a plain ColorDrawable background; any other drawable type
        // would fail this cast.
        assertEquals(Color.parseColor("#2E7DF6"), ((ColorDrawable) gotIt.getBackground()).getColor());
        assertEquals(Color.WHITE, gotIt.getCurrentTextColor());

        // One tap both submits and closes the tutorial; no close button is used.
        gotIt.performClick();
        SdkTestSupport.waitUntilClosed(screen);
        // Only the first sent event with code 122 is checked. Its elementId is e1, the tapped
        // section's id.
        JSONObject submitted = SdkTestSupport.params(SdkTestSupport.sentEvents(server), 122).get(0);
        assertEquals("a-tutorial", submitted.getString("activityId"));
        assertEquals("e1", submitted.getString("elementId"));
    }
}
