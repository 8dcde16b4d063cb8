/*
 * Captures uncaught exceptions, writes each as a JSON crash file in the app's private crashLogs
 * folder and uploads it. registerHandler installs CrashHandler in front of the existing default
 * handler and starts a thread that uploads crash files left from earlier runs. On a crash,
 * CrashHandler logs a system crash event, plus an OOM event for OutOfMemoryError. saveCrashLog
 * then gathers device facts (root checks, free storage, free memory), writes the file and calls
 * uploadCrashFile, and afterwards the throwable goes to the previous handler. A file is deleted
 * only after a response of type 0, so unsent files wait for the next registration.
 */
package com.quadavan.crash;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.apirequests.UserInfoRequestBuilder;
import com.quadavan.core.util.DeviceUtils;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.networking.NetworkResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DateUtils;
import com.quadavan.utils.FileUtils;
import com.quadavan.utils.NetworkUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to capture errors and exceptions, and deliver them to a server
 * for inspection.
 */
public class CrashReporter
{
    /**
     * Registers a crash handler that attempts to deliver exceptions to a
     * server.
     *
     * @param context
     *            The current context.
     */
    public static void registerHandler(final Context context) {
        // Reading the current default first lets the new handler chain to it and lets a repeated
        // call be detected.
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        // A second call returns here, so handlers never wrap each other and no second
        // pending-upload thread is started.
        if (oldHandler instanceof CrashHandler) {
            BKUtilLogger.devV("exception handler already registered");
            return;
        }

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(oldHandler, context));
        // Pending uploads run on their own thread so the caller is not held up by disk and network
        // work.
        Runnable pendingCrashUploaderTask = new Runnable() {
            @Override
            public void run() {
                uploadPendingCrashes(context);
            }
        };
        Thread t = new Thread(pendingCrashUploaderTask, "pendingCrashUploaderTask");
        t.start();
    }

    private static void uploadPendingCrashes(Context context) {
        String dirPath = getCrashLogDirectory(context);
        File dir = new File(dirPath);
        if(dir.exists()){
            // Only names starting with crash and ending in .txt match, which is the pattern
            // saveCrashLog uses; other files in the folder are left alone.
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return (name.startsWith("crash") && name.endsWith(".txt"));
                }
            });

            // listFiles returns null if the folder cannot be read, and in that case nothing is
            // uploaded.
            if (files != null) {
                for (File file : files) {
                    BKUtilLogger.showInfoLog("bk_test", "uploading Pending CrashLogs ");
                    uploadCrashFile(file, context);
                }
            }
        }
    }

    /**
     * Builds the crash record, stores it as crash<millis>.txt and starts its upload. A
     * JSONException abandons the whole record and is only logged, and file errors are logged too,
     * so no checked exception reaches the handler.
     */
    private static void saveCrashLog(ThrowableDump throwableDump, Context context) {
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("timeStamp", DateUtils.getCurrentTimestamp());
            dataObject.put("jailBroken", isDeviceRooted());
            // Bytes become whole megabytes by integer division: 5,368,709,120 bytes gives 5120.
            // The value is 0 when external storage is not mounted.
            dataObject.put("space", getAvailableStorageBytes() / 1024 / 1024);
            MemoryInfo memoryInfo = new MemoryInfo();
            readMemInfo(memoryInfo);
            // freeMemory is in bytes after readMemInfo; for example, MemFree 2048000 kB becomes
            // 2,097,152,000 bytes and is stored as 2000. It stays 0 if /proc/meminfo could not be
            // read.
            dataObject.put("memory", memoryInfo.freeMemory / 1024 / 1024);
            String reason = throwableDump.getThrowable().getMessage();
            // A null or empty message is recorded as unknown, so the reason field is always
            // present.
            if (reason != null && !TextUtils.isEmpty(reason)) {
                dataObject.put("reason", reason);
            } else {
                dataObject.put("reason", "unknown");
            }
            String name = throwableDump.getThrowable().getClass().getSimpleName();
            dataObject.put("name", name);
            JSONArray symbols = new JSONArray();
            // String.valueOf calls ThrowableDump.toString, so the single array entry is the full
            // printed stack trace, causes included.
            symbols.put(String.valueOf(throwableDump));
            dataObject.put("symbols", symbols);
            // applicationState is 0 in the foreground and 2 otherwise; no other value is written
            // here.
            if (DeviceUtils.isAppInForeground(context)) {
                dataObject.put("applicationState", 0);
            }else{
                dataObject.put("applicationState", 2);
            }

            File baseDir = new File(getCrashLogDirectory(context));
            // mkdirs creates crashLogs on the first crash; if the folder still cannot be made,
            // opening the stream throws FileNotFoundException, which is logged.
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
            // The millisecond timestamp keeps names distinct across crashes, for example
            // crash12345.txt.
            File file = new File(baseDir, "crash" + System.currentTimeMillis() + ".txt");

            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(dataObject.toString().getBytes());
                    fos.flush();
                    // The upload starts once the bytes are flushed, while the stream is still
                    // open; close runs in the finally either way.
                    uploadCrashFile(file,context);
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                BKUtilLogger.devE("Crash FileNotFoundException", e);
            } catch (IOException e) {
                BKUtilLogger.devE("Crash report IOException", e);
            }
        } catch (JSONException e) {
            BKUtilLogger.devE("Crash report JSONException", e);
        }
    }

    @NonNull
    private static String getCrashLogDirectory(Context context) {
        // The folder sits under the app's internal files directory, so no storage permission is
        // needed.
        return context.getFilesDir() + File.separator + "crashLogs";
    }

    /**
     * Requests an upload of the file with the label crashFile and the file's own name as its file
     * name.
     */
    private static void uploadCrashFile(final File file, final Context context) {
        // Without network the file stays on disk, and uploadPendingCrashes retries it the next
        // time registerHandler runs.
        if(!NetworkUtils2.isNetworkAllowed(context)) {
            BKUtilLogger.showErrorLog("bk", "No Network Available");
        } else {
            NetworkRequest request = new UserInfoRequestBuilder(context).createFileUploadRequest(file, "crashFile");

            request.setFileName(file.getName());

            NetworkClient.execute(request, new NetworkResponseListener() {
                @Override
                public void onResponse(int requestTag, String requestUrl, int
                        responseType, Object responseObject, String requestMessage) {

                    BKUtilLogger.showInfoLog("bk_test", "Crash File onResponseReceived: "+ responseObject+"msg:" + requestMessage + " data:" + requestUrl + " response type:"+responseType);
                    // Only response type 0 deletes from crashLogs; any other type keeps the file
                    // for a later retry. The name passed is the callback's requestUrl argument.
                    if (responseType == 0) {
                        // Deletion failures are logged and swallowed, so the callback does not
                        // throw.
                        try {
                            FileUtils.deleteFile(context, "crashLogs", requestUrl);

                        } catch (Exception e) {
                            BKUtilLogger.showErrorLog("bk_test","Crash report JSONException", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * The storage stats below are read only when this reports MEDIA_MOUNTED.
     */
    public static boolean isExternalStorageMounted() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    @SuppressWarnings("deprecation")
    private static boolean hasLongBlockStats() {
        // API 18 added the long-returning StatFs getters; earlier releases only have the int
        // versions.
        return Build.VERSION.SDK_INT >= 18;
    }

    @TargetApi(18)
    public static long getAvailableStorageBytes() {
        if (isExternalStorageMounted())
        {
            File path = Environment.getExternalStorageDirectory();
            @SuppressWarnings("deprecation")
            StatFs stat = new StatFs(path.getPath());
            long blockSize, availableBlocks;
            if(hasLongBlockStats()){
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            // Free bytes are blocks times block size; for example, 1,310,720 blocks of 4096 bytes
            // gives 5,368,709,120. Both operands are long, so the product is not limited to int
            // range.
            return availableBlocks * blockSize;
        }
        // Zero stands for storage that is not mounted.
        return 0;
    }

    /**
     * Holds the values from readMemInfo, both in bytes once that call succeeds and otherwise 0.
     */
    private static final class MemoryInfo
    {
        private long totalMemory;
        private long freeMemory;
    }

    /**
     * Installed as the process default handler. It records the crash and, through its finally
     * block, always delegates to the previous handler.
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler previousHandler;
        /**
         * Holds the application context weakly, so this handler does not keep it alive; get() can
         * return null once it has been cleared.
         */
        private WeakReference<Context> contextRef;

        public CrashHandler(Thread.UncaughtExceptionHandler previousHandler,
                            Context context) {
            super();
            this.previousHandler = previousHandler;
            this.contextRef = new WeakReference<>(context.getApplicationContext());
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            BKUtilLogger.devV("capturing crash report...");
            try
            {
                ThrowableDump throwableDump = new ThrowableDump(throwable);
                QuadaVan.getBKInstance();
                BKUtilLogger.showErrorLog("bk_test", "system crash event:" + QuadaVanCore.createNamelessEvent(BKProperties.BKEventType.BK_EVENT_SYSTEM, BKProperties.BKEventSubType.BK_EVENT_CRASH.getValue(), null, false));
                // An OutOfMemoryError also logs a separate OOM event whose detail keys are sent
                // with empty string values.
                if (throwable instanceof OutOfMemoryError) {
                    BKUtilLogger.showErrorLog("bk_test", "uncaughtException Out Of Memory");
                    HashMap<String, Object> oomDetails = new HashMap<>();
                    oomDetails.put("SuspendCount", "");
                    oomDetails.put("VirtualSize", "");
                    oomDetails.put("ResidentSize", "");
                    oomDetails.put("UserTime", "");
                    oomDetails.put("SystemTime", "");
                    QuadaVanCore.createNamelessEvent(BKProperties.BKEventType.BK_EVENT_SYSTEM, BKProperties.BKEventSubType.BK_EVENT_OOM.getValue(), oomDetails, false);
                }
                BKUtilLogger.devV("sending crash report to server");
                // Runs on the crashing thread, so the file is written before control passes to the
                // previous handler.
                saveCrashLog(throwableDump, contextRef.get());
            } catch (Exception e) {
                // Any Exception during capture is logged and dropped, so it cannot stop delegation
                // in the finally.
                BKUtilLogger.devV("Issue in capturing crash report..",e);
            } finally {
                // Chains to the handler that was the default when registerHandler ran.
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * Parses the first two lines of /proc/meminfo, in the form Name: 123456 kB, as total and free
     * memory and scales them from kB to bytes. Only IOException is caught, and fields not yet set
     * keep their values; a missing or malformed line throws to the caller.
     */
    public static void readMemInfo(MemoryInfo memoryInfo) {
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            // Splitting "MemTotal: 3904512 kB" on the colon gives " 3904512 kB"; removing kB and
            // trimming leaves 3904512.
            memoryInfo.totalMemory = Long.parseLong(in.readLine().split("\\:")[1].replace("kB", "").trim());
            memoryInfo.totalMemory = memoryInfo.totalMemory * 1024; // we need bytes.
            memoryInfo.freeMemory = Long.parseLong(in.readLine().split("\\:")[1].replace("kB", "").trim());
            memoryInfo.freeMemory = memoryInfo.freeMemory * 1024; // we need bytes.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each check runs only if the earlier ones returned false, so canExecuteSu spawns a process
     * only when the cheaper checks found nothing.
     */
    public static boolean isDeviceRooted() {
        return hasTestKeys() || hasSuBinary() || canExecuteSu();
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // test-keys in the build tags marks a build signed with test keys rather than release
        // keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su" };
        // One existing path is enough to return true.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** try executing commands */
    private static boolean canExecuteSu() {
        Process process = null;
        try {
            // which prints a path only when su is on its search path, so any output line counts as
            // true.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // The child process is destroyed on every path, including after the early return.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
