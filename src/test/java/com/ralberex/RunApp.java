/*
 * Runs the launch sequence outside the normal test suite. main runs this class's single test
 * through JUnitCore and turns the result into the process exit code. The test starts the server
 * and builds the splash activity, then prints its view tree. It then builds and prints whatever
 * activity the splash started, and finally stops the server. Printing walks the content view
 * recursively, adding two spaces of indent per level.
 */
package com.ralberex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: starts the server stand-in, launches the app's launcher SplashScreenActivity under Robolectric, prints its screen,
 * then starts the screen it hands on to and prints that. Not a surefire test (name does not end in Test);
 * run with  mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    public static void main(String[] args) {
        // Failures are printed as stack traces on stderr; exit status 0 means every test passed, 1
        // that any failed.
        Result r = JUnitCore.runClasses(RunApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        com.ralberex.server.StandInServer server = TestSupport.startServer();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        print(splash);
        // Reads the activity the splash started. When it started none this is null, which prints
        // "nothing" and skips the second screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("\nSplash hands on to: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next != null) {
            // The started activity is built from its class name together with the splash's own
            // intent, so it sees whatever extras the splash passed.
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get());
        }
        TestSupport.stopServer(server);
    }

    private static void print(Activity a) {
        System.out.println("Activity: " + a.getClass().getName());
        // android.R.id.content is the root of the activity's own layout, below the window decor.
        dump(a.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Only ids with a non-zero top byte, the package part, are looked up as resource names:
        // for example 0x7f0a0012 >>> 24 gives 0x7f. An id whose top byte is 0, as from
        // View.generateViewId, prints no id at all.
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" #").append(v.getId());
            }
        }
        // Any TextView subclass, such as a Button or an EditText, also prints its text in quotes.
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        // Both INVISIBLE and GONE views are marked hidden.
        if (v.getVisibility() != View.VISIBLE) sb.append(" (hidden)");
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are printed depth first, each one two spaces deeper than its parent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
