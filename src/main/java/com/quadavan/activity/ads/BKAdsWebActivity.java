/*
 * Shows an ad's action URL full screen in a WebView after a click and records the click as an
 * activity event. onCreate reads the ad and its context from intent extras, builds the WebView
 * from adInfo's action value, shows it and creates an ad-clicked event saved for later. onDestroy
 * closes that same event using the id kept in eventId. Links followed inside the page load in this
 * same WebView.
 */
package com.quadavan.activity.ads;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavan.BKBaseActivity;
import com.quadavan.BKProperties;
import com.quadavan.activity.ads.pojos.AdInfo;

import java.util.HashMap;

public class BKAdsWebActivity extends BKBaseActivity {
    private WebView webView = null;
    private String emptyValue = "";
    private String impressionId = "";
    /**
     * Id returned by trackAdClicked; onDestroy passes it to closeAdEvent, so the open and close
     * calls refer to the same event.
     */
    private String eventId;
    private String adUnitId = "";
    private String activityId = "";
    private String campaignId = "";
    private int activityType;
    private int allUsers;
    private AdInfo adInfo;
    private AdEventTracker eventTracker = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setupWebView and trackAdClicked: both read adInfo, and trackAdClicked
        // also needs the tracker created here.
        readIntent();

        setupWebView();

        setContentView(webView);

        trackAdClicked();
        return;
    }

    private void readIntent() {
        eventTracker = new AdEventTracker();
        Bundle intentBundle = getIntent().getExtras();
        // Extras are read only when a from key is present; otherwise the string fields keep their
        // empty defaults, the int fields stay 0 and adInfo stays null.
        if (intentBundle != null && intentBundle.containsKey("from")) {
            impressionId = intentBundle.getString("impressionId");
            adUnitId = intentBundle.getString("adUnitId");
            activityId = intentBundle.getString("activityId");
            campaignId = intentBundle.getString("campaignId");
            activityType = intentBundle.getInt("activityType");
            allUsers = intentBundle.getInt("allUsers");
            adInfo = (AdInfo) intentBundle.getSerializable("adInfo");
        }
    }

    private void setupWebView() {
        webView = new WebView(this);
        webView.setWebViewClient(new AdWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(adInfo.getActionValue());
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventTracker.closeAdEvent(eventId);
        // Replaces the ad page with a blank page as the activity goes away.
        webView.loadUrl("about:blank");
    }

    private void trackAdClicked() {
        HashMap<String, Object> eventParams = buildEventParams();
        // Saved for later (true), unlike the banner's displayed events, which pass false.
        eventId = eventTracker.createEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_AD_CLICKED.getValue(),
                eventParams, true);
    }

    private HashMap<String, Object> buildEventParams() {
        HashMap<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put("campaignId", campaignId);
        eventParams.put("activityId", activityId);
        eventParams.put("activityType", activityType);

        eventParams.put("adUnitId", adUnitId);
        eventParams.put("adId", adInfo.getAdId());
        eventParams.put("adType", adInfo.getAdType());
        // reT carries the action's int value and reAc the action value itself, the same string
        // setupWebView loads.
        eventParams.put("reT", adInfo.getAction().getValue());

        eventParams.put("reAc", adInfo.getActionValue());
        eventParams.put("impressionId", impressionId);
        eventParams.put("mediaType", adInfo.getMediaType().getValue());
        eventParams.put("allUsers", allUsers);
        return eventParams;
    }

    private class AdWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView adView, String url) {
            adView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView adView, String url, Bitmap favicon) {
            super.onPageStarted(adView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView adView, String url) {
            super.onPageFinished(adView, url);

        }
    }

}
