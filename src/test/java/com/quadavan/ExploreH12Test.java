package com.quadavan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.ralberex.TestSupport;
import com.ralberex.server.StandInServer;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExploreH12Test {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void explore() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.waitUntil("inbox stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkTestSupport.count("SELECT * FROM Activities") >= 9;
            }
        });
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowLog.stream = System.out;
        String[][] cases = {{"ACTIVITY_SURVEY", "finalAlarm"}, {"ACTIVITY_RATINGS", "goRalberex"}, {"ACTIVITY_OPINION_POLL", "thirdIcon"},
                {"ACTIVITY_TUTORIAL", "firstIcon"}, {"ACTIVITY_IN_APP_MESSAGE", "login"}, {"ACTIVITY_BADGES", "secondIcon"},
                {"ACTIVITY_SCREEN_TIPS", "signUp"}, {"ACTIVITY_FULLSCREEN_AD", "forgotPassword"}};
        for (String[] c : cases) {
            System.out.println("\n===== " + c[0]);
            try {
                QuadaVan.getBKInstance().getActivity(context, BKActivityTypes.valueOf(c[0]), c[1], new BKActivityCallback() {
                    public void onActivityError(int e) { System.out.println("CB error " + e); }
                    public void onActivityCreated(BKActivityTypes t) { System.out.println("CB created " + t); }
                    public void onActivityDestroyed(BKActivityTypes t) { System.out.println("CB destroyed " + t); }
                    public void quadaVanActivityPerformedActionWithParams(BKActivityTypes t, Map<String, Object> m) { System.out.println("CB action " + t + m); }
                });
                Intent next = null;
                long end = System.currentTimeMillis() + 5000;
                while (next == null && System.currentTimeMillis() < end) {
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    next = shadowOf(context).getNextStartedActivity();
                    Thread.sleep(50);
                }
                System.out.println("STARTED " + (next == null ? null : next.getComponent().getClassName()));
                if (next != null) {
                    Activity a = org.robolectric.Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    dump(a.getWindow().getDecorView(), "");
                    a.finish();
                }
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            com.quadavan.QuadaVanCore.getInstance().queuedEvents.clear();
        }
    }

    static void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getVisibility() != View.VISIBLE) sb.append(" (hidden)");
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
