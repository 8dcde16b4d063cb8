// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result handed to its callback on the main thread. */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
