package com.quadavan.callback;

import android.view.View;

/**
 * Callback that hands a banner (or custom) ad view to the app.
 */
public interface BKBannerAdCallback {

    void getBannerView(View bannerView, String tag);

    void onErrorOccurred(int errorCode);
}
