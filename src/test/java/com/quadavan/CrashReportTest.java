/*
 * Covers crash reporting in two stages. First, a report file is planted in the files directory's
 * crashLogs folder and sent at start. Second, a new crash is fed through the default
 * uncaught-exception handler. waitForReports ties both stages to the server's count of received
 * reports and an empty crashLogs folder.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends StandInTest {


    /** The report a crash left is uploaded at the next start; a new out-of-memory crash is recorded, reported and passed on. */
    @Test
    public void crashReportsAreWrittenUploadedAndDeleted() throws Exception {
        // The file is written before waiting, so it counts as a report left behind by an earlier
        // run.
        final File crashLogs = new File(app().getFilesDir(), "crashLogs");
        crashLogs.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(crashLogs, "crash1.txt"));
        out.write("{\"name\":\"NullPointerException\"}".getBytes("UTF-8"));
        out.close();
        final Throwable[] passedOn = new Throwable[1];
        // Records whatever reaches this handler; the closing assertSame requires the crash raised
        // below to end up here.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                passedOn[0] = throwable;
            }
        });
        // Waiting for one report also waits for crash1.txt to be deleted.
        waitForReports(1);
        assertEquals("NullPointerException", new JSONObject(server.crashReports().get(0)).getString("name"));

        OutOfMemoryError crash = new OutOfMemoryError("bitmap too large");
        // Calls the current default handler directly on the test thread instead of throwing, so
        // the test keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        waitForReports(2);
        JSONObject report = new JSONObject(server.crashReports().get(1));
        assertEquals("OutOfMemoryError", report.getString("name"));
        assertEquals("bitmap too large", report.getString("reason"));
        // The single crash must leave exactly one Analytics row of each of the two subtypes.
        assertEquals(1, count("SELECT * FROM Analytics WHERE EventType = '6' AND EventSubType = '114'"));
        assertEquals(1, count("SELECT * FROM Analytics WHERE EventType = '6' AND EventSubType = '115'"));
        assertSame(crash, passedOn[0]);
    }

    /**
     * Polls until the server holds exactly the given number of reports and crashLogs exists and is
     * empty. list() returns null when the folder is missing, which counts as not done.
     */
    private static void waitForReports(final int reports) throws Exception {
        TestSupport.waitUntil(reports + " crash reports uploaded, their files deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String[] files = new File(app().getFilesDir(), "crashLogs").list();
                return server.crashReports().size() == reports && files != null && files.length == 0;
            }
        });
    }
}
