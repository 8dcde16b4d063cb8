/*
 * Handles the Play Store install referrer broadcast: it logs the action and the referrer string,
 * then scans the referrer's &-separated parameters for utm_content and logs its value.
 */
package com.quadavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quadavan.utils.BKUtilLogger;

public class ReferrerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("ReferrerReceiver", intent.getAction());
        if (intent.getAction() != null && TextUtils.equals(intent.getAction(), "com.android.vending.INSTALL_REFERRER"))
        {
            try
            {
                String referrer = intent.getStringExtra("referrer");
                Log.i("ReferrerReceiver", referrer);
                // Stops at the first part starting with utm_content=;
                // "utm_source=x&utm_content=42" logs "42". Any exception in the loop, such as a
                // null referrer extra, is caught and logged.
                for (String arr : referrer.split("&"))
                {
                    if (arr.startsWith("utm_content="))
                    {
                        String adId = arr.substring("utm_content=".length());
                        Log.i("ReferrerReceiver", adId);
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }
    }
}
