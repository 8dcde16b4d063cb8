/*
 * Exercises the inbox screen opened by showInbox against seeded SQLite tables. The first test
 * checks three things: an inbox-only poll is withheld from getActivity, a message dated six days
 * back is neither listed nor kept in the Inbox table, and opening the poll from the inbox updates
 * its status and draws its results as a pie. The second test clones the login message's activity
 * into a read and an unread copy and checks the popup shown for a message with two activities. The
 * list and the results fill in later, so both tests poll with TestSupport.waitUntil.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.count;
import static com.quadavan.SdkTestSupport.find;
import static com.quadavan.SdkTestSupport.findText;
import static com.quadavan.SdkTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;

import com.quadavan.activity.opinionpoll.charting.PieChart;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.inbox.BKInboxActivity;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The 2000dp screen height gives the inbox list room to lay out its rows, so findText can reach
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InboxScreenTest extends StandInTest {


    /**
     * The inbox-only poll (allowInbox 2) is hidden from getActivity; showInbox lists the messages without the expired one,
     * and tapping the poll's message marks it read and opens the poll, whose results are drawn as a pie.
     */
    @Test
    public void showInboxDropsExpiredMessagesAndOpensAnInboxOnlyPoll() throws Exception {
        SdkTestSupport.waitForInbox();
        final SdkTestSupport.Calls hidden = new SdkTestSupport.Calls();
        // The callback answers later, so the test polls until the recorder holds exactly one
        // entry, error -1.
        QuadaVan.getBKInstance().getActivity(app(), BKActivityTypes.ACTIVITY_ANY, "profile", hidden);
        TestSupport.waitUntil("not found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hidden.calls.equals(Arrays.asList("error -1"));
            }
        });

        // Dates are in seconds: the current time divided by 1000, minus 518400 seconds (6 × 24 ×
        // 3600), is six days back.
        long sixDaysAgo = System.currentTimeMillis() / 1000 - 6 * 24 * 3600;
        SdkTestSupport.execute("INSERT INTO Inbox (MessageID, MsgStatus, Title, Date, InsertedDate, appuid) VALUES ('m-old', '1', 'Old news', ?, ?, '')",
                String.valueOf(sixDaysAgo), String.valueOf(sixDaysAgo));
        // showInbox is given a host activity that has been set up; a plain Activity is enough.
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
        assertNotNull(findText(inbox, "Wake up together"));
        assertNull(findText(inbox, "Old news"));
        // The expired row is gone from the table itself, not just left out of the list.
        assertEquals(0, count("SELECT * FROM Inbox WHERE MessageID = 'm-old'"));

        tap(inbox, "Weekend poll");
        final Activity poll = SdkTestSupport.showNext().get();
        assertEquals(BKActivity.class, poll.getClass());
        // Tapping the message sets its MsgStatus to 2.
        assertEquals(Arrays.asList("2"), SdkTestSupport.rows("SELECT MsgStatus FROM Inbox WHERE MessageID = 'm-poll-pie'"));
        tap(poll, "Yes");
        tap(poll, "Vote");
        // The results appear only after Vote is handled, so the percentage label is polled for
        // before the view tree is searched for a PieChart.
        TestSupport.waitUntil("results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(poll, "Yes (50%)") != null;
            }
        });
        assertNotNull(find(poll.getWindow().getDecorView(), PieChart.class));
    }

    /** In a message with two activities, the one picked in the popup is the one checked for having been read. */
    @Test
    public void popupChecksThePickedActivityForBeingRead() throws Exception {
        SdkTestSupport.waitForInbox();
        // This one column list is used in both the INSERT and the SELECT, so each copy takes every
        // value of a-iam-login except its ID and status.
        String copied = "ActType, MessageID, CampaignID, ActivityData, CurrentSession, RepeatCount, SkipCount, ConsiderSkip, ActName, vInboxFlag, ruleId, allUsers, appuid";
        // Two copies are made: a-iam-unread with ActStatus 0 and a-iam-read with 1. The tags are
        // copied as well, so lookups by tag still find them.
        for (String[] activity : new String[][] {{"a-iam-unread", "0"}, {"a-iam-read", "1"}}) {
            SdkTestSupport.execute("INSERT INTO Activities (ActID, ActStatus, " + copied + ") SELECT ?, ?, " + copied
                    + " FROM Activities WHERE ActID = 'a-iam-login'", activity[0], activity[1]);
            SdkTestSupport.execute("INSERT INTO ActivityTags (ActID, ActTag) SELECT ?, ActTag FROM ActivityTags WHERE ActID = 'a-iam-login'", activity[0]);
        }
        // Deleting the source row leaves the two copies in its place.
        SdkTestSupport.execute("DELETE FROM Activities WHERE ActID = 'a-iam-login'");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QuadaVan.getBKInstance().showInbox(host, new SdkTestSupport.Calls());
        final Activity inbox = SdkTestSupport.showNext().get();
        TestSupport.waitUntil("inbox listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(inbox, "Wake up together") != null;
            }
        });

        tap(inbox, "Wake up together");
        // Tapping a message with several activities opens a dialog with a ListView, and the row at
        // position 1 is built straight from its adapter and tapped.
        ListView popup = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        tap(popup.getAdapter().getView(1, null, popup), "You have a survey");
        // Picking that row leads to the Activity Already Read notice in the latest dialog.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Activity Already Read"));
    }
}
