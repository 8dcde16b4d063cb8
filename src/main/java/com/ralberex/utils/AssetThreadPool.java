/*
 * Starts every download while the constructor runs: each asset gets its own AssetDownloaderThread,
 * submitted to a fixed pool of five threads, and progress goes to the given handler. For the
 * "Wink" table each asset is saved in a subdirectory named after its subcategory, which is created
 * when missing. shutdown lets the queued downloads finish but accepts no new ones, and the
 * constructor returns without waiting for them.
 */
package com.ralberex.utils;

import android.os.Handler;

import com.ralberex.BaseActivity;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.AssetData;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssetThreadPool implements DatabaseConstants
{

    /**
     * At most five downloads run at once; the rest wait in the executor's queue.
     */
    private static final int N_THREADS = 5;

    public AssetThreadPool(RalberexHomeActivity ralberexHomeActivity,
            ArrayList<AssetData> assetData,
            String table,
            File fileDirectory,
            Handler downloadThreadHandler)
    {
        ExecutorService executor = Executors.newFixedThreadPool(N_THREADS);
        for (int i = 0; i < assetData.size(); i++)
        {
            AssetData asset = assetData.get(i);
            File mainDirectory = fileDirectory;
            // This match is case-sensitive, so only the exact name "Wink" gets per-subcategory
            // folders.
            if ("Wink".equals(table))
            {
                mainDirectory =  new File(fileDirectory, asset.getSubCategory());
                if (!mainDirectory.exists()) {
                    mainDirectory.mkdirs();
                }
            }
            Runnable worker = new AssetDownloaderThread(ralberexHomeActivity,
                    asset,
                    table,
                    mainDirectory,
                    downloadThreadHandler);
            executor.execute(worker);
        }
        // Without shutdown the pool's idle threads would keep running after all downloads end.
        executor.shutdown();
        boolean isShutdown = executor.isShutdown();
    }

    public AssetThreadPool(BaseActivity baseActivity,
            ArrayList<AssetData> assetData,
            String table,
            File fileDirectory,
            Handler handler)
    {
        ExecutorService executor = Executors.newFixedThreadPool(N_THREADS);
        for (int i = 0; i < assetData.size(); i++)
        {
            AssetData asset = assetData.get(i);
            File mainDirectory = fileDirectory;
            if ("Wink".equals(table))
            {
                mainDirectory =  new File(fileDirectory, asset.getSubCategory());
                if (!mainDirectory.exists()) {
                    mainDirectory.mkdirs();
                }
            }
            Runnable worker = new AssetDownloaderThread(baseActivity,
                    asset,
                    table,
                    mainDirectory,
                    handler);
            executor.execute(worker);
        }
        executor.shutdown();
    }
}
