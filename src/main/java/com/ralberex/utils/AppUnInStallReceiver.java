/*
 * Broadcast receiver that only logs each intent it receives, plus a helper that deletes a file or
 * a whole directory tree recursively.
 */
package com.ralberex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class AppUnInStallReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogUtils.verboseMsg("APP UNISTALLED FROM DEVICE");
    }

    /**
     * Children are removed before their parent, because File.delete does not remove a directory
     * that still has entries.
     */
    public void deleteAllDirectories(File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
        {
            for (File child : fileOrDirectory.listFiles())
            {
                deleteAllDirectories(child);
            }
        }

        fileOrDirectory.delete();
    }

}
