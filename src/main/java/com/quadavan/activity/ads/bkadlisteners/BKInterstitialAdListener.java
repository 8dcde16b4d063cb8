package com.quadavan.activity.ads.bkadlisteners;

/**
 * Called when the user taps the full screen ad.
 */
public interface BKInterstitialAdListener {
    void onAdClicked();
}
