package com.quadavan.activity.ads.bkadlisteners;

import com.quadavan.activity.ads.pojos.AdInfo;

/**
 * Called when the user taps an ad of a banner.
 */
public interface BKBannerClickListener {
    void onBannerClicked(AdInfo adInfo);
}
