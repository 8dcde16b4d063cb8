package com.ralberex;

import com.ralberex.server.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that run against the server stand-in: started before a class's tests, stopped after them. */
public abstract class StandInTest {

    /**
     * Shared by all tests of a class; startServer sets it before any of them runs.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }
}
