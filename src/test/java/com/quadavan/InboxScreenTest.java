package com.quadavan;

import static com.quadavan.SdkTestSupport.count;
import static com.quadavan.SdkTestSupport.find;
import static com.quadavan.SdkTestSupport.findText;
import static com.quadavan.SdkTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadavan.activity.opinionpoll.charting.PieChart;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.inbox.BKInboxActivity;
import com.quadavan.inbox.InboxManager;
import com.ralberex.TestSupport;
import com.ralberex.server.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InboxScreenTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    /** showInbox lists the messages by date, without the expired one, and opens the activity of the message tapped. */
    @Test
    public void showInboxDropsExpiredMessagesAndOpensAnActivity() throws Exception {
        SdkTestSupport.waitForInbox();
        long sixDaysAgo = System.currentTimeMillis() / 1000 - 6 * 24 * 3600;
        SdkTestSupport.execute("INSERT INTO Inbox (MessageID, MsgStatus, Title, Date, InsertedDate, appuid) VALUES ('m-old', '1', 'Old news', ?, ?, '')",
                String.valueOf(sixDaysAgo), String.valueOf(sixDaysAgo));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QuadaVan.getBKInstance().showInbox(host, new SdkTestSupport.Calls());
        final Activity inbox = SdkTestSupport.showNext().get();
        assertEquals(BKInboxActivity.class, inbox.getClass());
        TestSupport.waitUntil("inbox listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(inbox, "Weekend poll") != null;
            }
        });
        assertNotNull(findText(inbox, "Rate Ralberex"));
        assertNull(findText(inbox, "Old news"));
        assertEquals(0, count("SELECT * FROM Inbox WHERE MessageID = 'm-old'"));

        tap(inbox, "Weekend poll");
        Activity poll = SdkTestSupport.showNext().get();
        assertEquals(BKActivity.class, poll.getClass());
        assertEquals(Arrays.asList("2"), SdkTestSupport.rows("SELECT MsgStatus FROM Inbox WHERE MessageID = 'm-poll-pie'"));
        tap(poll, "Yes");
        tap(poll, "Vote");
        final Activity shown = poll;
        TestSupport.waitUntil("results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(shown, "Yes (50%)") != null;
            }
        });
        assertNotNull(find(poll.getWindow().getDecorView(), PieChart.class));
    }
}
