package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.profile.HelpCenterFragment;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** §1.1: splash routing, the slide tutorial with its install ping, the per-screen help overlay and resetting tutorials. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class TutorialTest {

    private static StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void splashSendsLoggedInUserHome() throws Exception {
        logIn("splash@example.com");
        SharedPreferencesUtils.writeBoolean(context, "tutorialCompleted", true);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RalberexHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class, next).setup().get();
        assertEquals("alarm", home.getCurrentTab());
    }

    @Test
    public void tutorialSkipsToLoginPageAndReportsTheInstallOnce() throws Exception {
        final SlideTutorialActivity tutorial = Robolectric.buildActivity(SlideTutorialActivity.class).setup().get();
        TestSupport.waitUntil("install ping", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedPreferencesUtils.readBoolean(context, "installcount", false);
            }
        });
        assertEquals(1, server.appRequests("installs/track.json").size());
        assertEquals("android", server.appRequests("installs/track.json").get(0).get("device_type"));

        tutorial.findViewById(R.id.skip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(3, tutorial.tutorialPager.getCurrentItem());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.first_layout).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.login_with_ralberex).getVisibility());

        Robolectric.buildActivity(SlideTutorialActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.appRequests("installs/track.json").size());
    }

    @Test
    public void homeHelpIconShowsTheHomeTutorialImages() throws Exception {
        logIn("help@example.com");
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        home.findViewById(R.id.imageview_tutorial).performClick();
        TestSupport.waitUntil("tutorial images", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TutorialDialogFragment dialog = (TutorialDialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
                ViewPager pager = dialog == null ? null : (ViewPager) dialog.mContainer.findViewById(R.id.tutorial_view_pager);
                return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        TutorialDialogFragment dialog = (TutorialDialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        List<Map<String, String>> asked = server.appRequests("asset/tutorialList.json");
        assertEquals("home", asked.get(asked.size() - 1).get("type"));
    }

    @Test
    public void helpCenterResetsAllTutorials() throws Exception {
        final String me = logIn("reset@example.com");
        SharedPreferencesUtils.writeBoolean(context, "is_alarm_completed", true);
        SharedPreferencesUtils.writeBoolean(context, "is_profile_completed", true);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        HelpCenterFragment help = new HelpCenterFragment();
        home.pushFragments(home.getCurrentTab(), help, false, true);
        shadowOf(Looper.getMainLooper()).idle();

        help.getView().findViewById(R.id.tutorial).performClick();
        Dialog question = help.quickActionRegister;
        assertTrue(question.isShowing());
        question.findViewById(R.id.remove).performClick();
        TestSupport.waitUntil("reset on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, String> r : server.appRequests("user/updateByKey.json")) {
                    if (r.get("user_id").equals(me) && r.get("key").equals("reset_tutorial")) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertFalse(SharedPreferencesUtils.readBoolean(context, "is_alarm_completed", true));
        assertFalse(SharedPreferencesUtils.readBoolean(context, "is_profile_completed", true));
        assertEquals(RalberexHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in through UserServices.logIn and stores the user as the login screen does. */
    private String logIn(String username) throws Exception {
        final RalberexApplication app = (RalberexApplication) context;
        final RalberexUser[] user = new RalberexUser[1];
        RalberexUser signUp = new RalberexUser();
        signUp.setUserName(username);
        signUp.setPassword("secret");
        signUp.setName("Tess");
        signUp.setDob("01/02/1990");
        signUp.setGender("female");
        signUp.setActualGender("yes");
        signUp.setAccountType("ralberex");
        app.getUserServices().getRegistration(signUp, "token", username, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte resultCode, Object data) {
                if (data instanceof RalberexUser) {
                    RalberexUser u = (RalberexUser) data;
                    app.setRalberexUser(u);
                    SharedPreferencesUtils.writeString(context, "userId", u.getId());
                    SharedPreferencesUtils.writeString(context, "name", u.getName());
                    SharedPreferencesUtils.writeString(context, "gender", u.getGender());
                    user[0] = u;
                }
            }
        });
        TestSupport.waitUntil("sign-up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user[0] != null;
            }
        });
        return user[0].getId();
    }
}
