package com.ralberex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralberex.server.StandInServer;

import java.util.concurrent.Callable;

/** Shared by the tests: the server stand-in with the setting pointing at it, and waiting for background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in and points the code at it (system property ralberex.server). */
    public static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        // Set after start so the base URL holds the address the server actually bound.
        System.setProperty("ralberex.server", server.getBaseUrl());
        return server;
    }

    public static void stopServer(StandInServer server) {
        // The property is cleared even when the server is null, as it is if startServer threw.
        System.clearProperty("ralberex.server");
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds. It is checked after the condition, so a condition met on the
        // last pass still succeeds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The pause lets background threads finish before the looper runs again.
            Thread.sleep(50);
        }
    }
}
