/*
 * Covers two help features reached from the home screen. The tutorial icon opens a
 * TutorialDialogFragment tagged "dialog", whose pager fills with two images after the tutorial
 * list for type home is fetched. The Help center fragment then asks through its
 * quickActionRegister dialog whether to reset tutorials. Confirming sends a reset_tutorial update
 * for the user, writes the local completion flags false and starts the home activity again.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.profile.HelpCenterFragment;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/** §1.1: the home screen's help icon shows its tutorial images; Help center resets all tutorials. */
@RunWith(RobolectricTestRunner.class)
public class HelpTutorialsTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void helpIconShowsTheScreensTutorialAndHelpCenterResetsThemAll() throws Exception {
        final String me = UserTestSupport.logIn("help@example.com");
        // Both completion flags are set to true first so the reset can be seen turning them false.
        SharedPreferencesUtils.writeBoolean(context, "is_alarm_completed", true);
        SharedPreferencesUtils.writeBoolean(context, "is_profile_completed", true);
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        home.findViewById(R.id.imageview_tutorial).performClick();
        // The fragment and its pager appear later, so each poll looks them up again and allows
        // null at every level.
        TestSupport.waitUntil("tutorial images", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TutorialDialogFragment dialog = (TutorialDialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
                ViewPager pager = dialog == null ? null : (ViewPager) dialog.mContainer.findViewById(R.id.tutorial_view_pager);
                return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        TutorialDialogFragment overlay = (TutorialDialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(overlay.getDialog().isShowing());
        // The first tutorialList request must ask for the home screen's tutorials.
        assertEquals("home", server.appRequests("asset/tutorialList.json").get(0).get("type"));
        // Closes the overlay with its left cross before going on to Help center.
        overlay.mContainer.findViewById(R.id.crossimageLeft).performClick();

        HelpCenterFragment help = new HelpCenterFragment();
        home.pushFragments(home.getCurrentTab(), help, false, true);
        // Idling the main looper lets the pushed fragment create its view before getView is used.
        shadowOf(Looper.getMainLooper()).idle();
        help.getView().findViewById(R.id.tutorial).performClick();
        Dialog question = help.quickActionRegister;
        assertTrue(question.isShowing());
        question.findViewById(R.id.remove).performClick();
        TestSupport.waitUntil("reset on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans every updateByKey request for one from this user with key reset_tutorial;
                // other requests to the same endpoint are ignored.
                for (Map<String, String> r : server.appRequests("user/updateByKey.json")) {
                    if (r.get("user_id").equals(me) && r.get("key").equals("reset_tutorial")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // With a default of true, these checks pass only if the reset wrote false; a key that was
        // merely removed would read true and fail.
        assertFalse(SharedPreferencesUtils.readBoolean(context, "is_alarm_completed", true));
        assertFalse(SharedPreferencesUtils.readBoolean(context, "is_profile_completed", true));
        // The reset ends by starting a fresh RalberexHomeActivity.
        assertEquals(RalberexHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
