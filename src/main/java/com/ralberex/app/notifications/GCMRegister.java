/*
 * Obtains a GCM token for the app and delivers it to the QuadaVan SDK and to a caller's callback.
 * register() reuses a token cached in shared preferences under gcmToken. If none is cached, it
 * fetches one on a single background thread, caches it, uploads it as the gcm entry of a user-info
 * bundle, and posts the callback to the UI thread of the context. unRegister() runs on the same
 * single thread, so it executes after any pending registration, then clears the gcm client and the
 * cached token. The regId and gcm fields are shared between the caller's thread and that worker.
 */
package com.ralberex.app.notifications;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GCMRegister {

    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    private Context mContext;
    /**
     * Set only by the registration task of this instance. Registration is skipped while it is
     * non-null, and unregistration is skipped while it is null.
     */
    private GoogleCloudMessaging gcm;
    /**
     * One worker thread keeps registration and unregistration tasks in submission order.
     */
    private ExecutorService executorService;
    private String regId = "";
    private GCMUpdates mGcmUpdates = null;
    private GCMRegistrationIdCallback mRegistrationIdCallback = null;
    private Handler handler = null;

    public GCMRegister(Context context) {
        LogUtils.infoMsg("GCMRegister ---------------  Constructor ");
        this.mContext = context;
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Registers immediately, so with a cached token the callback fires before the constructor
     * returns.
     */
    public GCMRegister(Context context, GCMRegistrationIdCallback GCMrecIntf) {
        LogUtils.infoMsg("GCMRegister ---------------  Constructor ");
        this.mContext = context;
        this.mRegistrationIdCallback = GCMrecIntf;
        executorService = Executors.newFixedThreadPool(1);

        // called register method
        register();
    }

    public void register() {
        LogUtils.infoMsg("GCMRegister ---------------  register ");
        regId = getRegistrationIdSharedPref();
        // An empty cached value means no token. After unRegister stores an empty string, the next
        // register fetches a new token.
        if (regId.length() == 0) {
            LogUtils.infoMsg("GCMRegister ---------------  register regId.length() = 0");
            registerBackground();
        } else {
            LogUtils.infoMsg("GCMRegister ---------------  register retrieved directly from SharedPreference ");
            // In this branch the callback runs on the caller's thread, not posted to the UI thread
            // as in the background path.
            mRegistrationIdCallback.getRegistrationId(regId);
            sendGCMIdToBK();
        }
    }

    public void sendGCMIdToBK() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm", regId);
        // Without an SDK instance the token is not uploaded and nothing is reported; the upload
        // callback only logs on success.
        if (QuadaVan.getBKInstance() != null) {
            QuadaVan.getBKInstance().setUserInfoBundle(bundle, new BKUserInfoCallback() {
                @Override
                public void onUserInfoUploaded(boolean b) {
                    if (b) {
                        BKUtilLogger.showErrorLog("bk_test", "GCM=======================" + regId);
                    }
                }
            });
        }
    }

    // Registers the application ID with GCM.
    private void registerBackground() {
        executorService.submit(new GCMRegistrationThread());
    }

    // Stores the registration ID in the application's
    // {@code SharedPreferences}.
    private void setRegistrationIdSharedPref(String regid) {
        SharedPreferencesUtils.writeString(mContext, "gcmToken", regid);
        LogUtils.infoMsg("GCMRegister --------------- setRegistrationIdSharedPref " + regid);

        registerGCMBroadcastReceiver();
    }

    // Gets the stored registration ID for application on GCM service, if there
    // is one.
    private String getRegistrationIdSharedPref() {
        String regId = SharedPreferencesUtils.getPreferences(mContext).getString("gcmToken", "");
        LogUtils.infoMsg("GCMRegister ---------------  getRegistrationIdSharedPref() " + regId);

        return regId;
    }

    public void registerGCMBroadcastReceiver() {
    }

    public void unRegister() {
        executorService.submit(new GCMUnRegistrationThread());
    }

    /**
     * Un-register all service registrations with Google GCM Service.
     *
     */
    private class GCMUnRegistrationThread implements Runnable {
        @Override
        public void run() {
            // A fresh instance that found its token in preferences never sets gcm, so
            // unregistering through it does nothing.
            if (gcm != null) {
                try {
                    gcm.unregister();
                    gcm = null;
                    setRegistrationIdSharedPref("");
                    // And unregister the GCM-Receiver.
                    mContext.unregisterReceiver(mGcmUpdates);
                    LogUtils.infoMsg("Unregistered successfully ");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

    }

    private class GCMRegistrationThread implements Runnable {
        @Override
        public void run() {
            if (gcm == null) {
                try {
                    // gcm is assigned before getToken. If getToken then throws, gcm stays set and
                    // later register() calls on this instance skip fetching.
                    gcm = GoogleCloudMessaging.getInstance(mContext);
                    String token = InstanceID.getInstance(mContext).getToken(GCM_SENDER_ID,
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    regId = token;
                    LogUtils.infoMsg("GCMRegister --------------- GCMRegistrationThread " + regId);

                    setRegistrationIdSharedPref(regId);

                    sendGCMIdToBK();
                    // Needs an Activity context. Any other context makes this cast throw, and the
                    // catch then reports an empty id even though the token was already cached and
                    // sent.
                    Activity activity = ((Activity) mContext);
                    if (activity != null)
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mRegistrationIdCallback.getRegistrationId(regId);

                            }

                        });
                } catch (Exception ex) {
                    // The failure result is an empty string and is delivered on the worker thread,
                    // not the UI thread.
                    mRegistrationIdCallback.getRegistrationId("");
                    ex.printStackTrace();
                }
            }
        }
    }
}
