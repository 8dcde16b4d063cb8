/*
 * Shows a campaign's ads in a pager that rotates on timers and reports each shown ad and each
 * click. The constructor takes the campaign and its ad list from ActivityData. loadAds must be
 * called next: it either reports error -4 through the callback, or attaches the pager, hands the
 * view to the callback, registers it with QuadaVanCore and starts rotation. Each timer lasts the
 * current ad's duration and then moves to the next page, where the page change listener updates
 * currentIndex and sends an ad-displayed event. Clicks from the adapter go to AdClickHandler, and
 * stop cancels the pending timer and detaches the view.
 */
package com.quadavan.activity.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.ads.bkadlisteners.BKBannerClickListener;
import com.quadavan.activity.ads.pojos.AdCampaign;
import com.quadavan.activity.ads.pojos.AdCampaignWrapper;
import com.quadavan.activity.ads.pojos.AdInfo;
import com.quadavan.activity.ads.pojos.AdViewEntry;
import com.quadavan.activity.ads.views.BannerPagerAdapter;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.uicomponents.BKUIViewPager;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BKBannerPagerView extends RelativeLayout {

    private RelativeLayout container = null;
    private BKUIViewPager viewPager = null;
    private AdCampaignWrapper campaign = null;
    private List<AdInfo> ads = null;
    /**
     * Holds only the latest one-shot timer; each timer replaces this field when it restarts
     * itself, so stop cancels the one still pending.
     */
    private CountDownTimer rotationTimer = null;
    private BKBannerAdCallback callback = null;
    private String adUnitId;
    private int currentIndex = 0;
    private int previousIndex = -1;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // This listener is the only place currentIndex changes, so the selected page and the
            // index used for tracking and timing stay in step.
            currentIndex = position;
            trackCurrentAd();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private BKBannerClickListener clickListener = new BKBannerClickListener() {
        @Override
        public void onBannerClicked(AdInfo adInfo) {
            handleClick(adInfo);
        }
    };
    private AdEventTracker eventTracker = new AdEventTracker();
    private ActivityData activityData;

    public BKBannerPagerView(Context context, ActivityData activityData) {
        super(context);
        campaign = activityData.getAdsData();
        ads = campaign.getCampaign().getAds();
        this.activityData = activityData;
        // createContainer also stores the container in the field that showAds later adds the pager
        // to.
        RelativeLayout container = createContainer();
        addView(container);
    }

    private RelativeLayout createContainer() {
        container = new RelativeLayout(getContext()) {
        };
        container.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(containerParams);
        return container;
    }

    public void loadAds(BKBannerAdCallback callback, String adUnitId) {
        this.callback = callback;
        this.adUnitId = adUnitId;
        // Error code -4 goes back through the callback when there is nothing to show; no pager,
        // registration or timer is created in that case.
        if (campaign == null || ads == null || ads.size() == 0) {
            this.callback.onErrorOccurred(-4);
        } else {
            showAds();
        }
    }

    private void showAds() {
        BKUIViewPager viewPager = createViewPager();
        this.container.addView(viewPager);

        // The callback receives this view only after the pager is attached.
        this.callback.getBannerView(this, adUnitId);
        registerAd();
        if (ads.size() == 1) {
            BKUtilLogger.showDebugLog("bk_test", "Ads ads size:" + ads.size());
        }
        BKUtilLogger.showInfoLog("bk_test", "Ads startAdRotation : initAds");
        startRotation();
    }

    private void registerAd() {
        // The key combines activity type and ad unit id, so another pager registered for the same
        // pair uses the same key.
        String key = AdManager.buildAdKey(activityData.getActivityType(), adUnitId);
        QuadaVanCore.getInstance().bannerPagers.put(key, this);

        AdViewEntry viewEntry = new AdViewEntry();
        viewEntry.setView(this);
        viewEntry.setType(activityData.getActivityType());
        viewEntry.setKey(campaign.getToken());
        ArrayList<String> keywordsList = campaign.getCampaign().getKeywords();
        // For an empty adUnitId, an empty keyword is added to keywordsList, with contains guarding
        // against adding it twice.
        if (!keywordsList.contains("") && adUnitId.equals("")) {
            keywordsList.add("");
        }
        viewEntry.setTags(campaign.getCampaign().getKeywords());

        QuadaVanCore.getInstance().activityList.add(viewEntry);

    }

    /** Wires adapter, page change listener, initial index, and marks the pager visible. */
    private BKUIViewPager createViewPager() {
        BannerPagerAdapter imagePagerAdapter = new BannerPagerAdapter(getContext(),
                campaign, clickListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Assigns the field that advanceToNextAd uses; showAds keeps only a local reference for
        // adding it to the container.
        viewPager = new BKUIViewPager(getContext(), false, false);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.bringToFront();
        viewPager.setVisibility(VISIBLE);
        viewPager.setLayoutParams(params);
        // Registered after setCurrentItem(currentIndex), so the initial selection does not trigger
        // trackCurrentAd; startRotation tracks the first ad itself.
        viewPager.addOnPageChangeListener(pageChangeListener);
        return viewPager;
    }

    public void startRotation() {
        // Tracks the ad already on screen, since no page change reports it.
        trackCurrentAd();
        AdInfo firstAdInfo = ads.get(0);
        // Durations are in seconds: an ad with duration 5 gives a 5000 ms timer.
        rotationTimer = startTimer(firstAdInfo.getDuration() * 1000);
    }

    private CountDownTimer startTimer(long duration) {
        // Ticks every 1000 ms, but only onFinish does work; each timer fires once and chains the
        // next.
        CountDownTimer countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onFinish() {
                BKUtilLogger.showInfoLog("bk_test", "Ads onFinish: " + currentIndex);
                advanceToNextAd();
                // Reads currentIndex after the page change has updated it, so the new timer uses
                // the duration of the ad now showing; durations 5, 10 and 3 give 5000, then 10000,
                // then 3000 ms, then 5000 again.
                rotationTimer = startTimer(ads.get(currentIndex).getDuration() * 1000);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        countDownTimer.start();
        return countDownTimer;
    }

    private void advanceToNextAd() {

        previousIndex = currentIndex;
        // Wraps to the first ad after the last: with 3 ads, index 2 goes to 0. With a single ad
        // the next index equals the current one.
        int nextIndex = currentIndex == ads.size() - 1 ? 0 : currentIndex + 1;
        viewPager.setCurrentItem(nextIndex, false);
    }

    /** Gathers ad metadata and fires an ad-displayed event. */
    private void trackCurrentAd() {
        BKUtilLogger.showInfoLog("bk_test", "Ads createNonTimedEvent: mPrevAdIndex: "
                + previousIndex + "  mCurrentAdIndex: " + currentIndex);
        // Called at start and on each page selection, so every display gets its own impression id
        // and event.
        AdInfo adInfo = ads.get(currentIndex);
        String impressionId = generateImpressionId(adInfo);
        HashMap<String, Object> eventParams = buildAdParams(currentIndex, impressionId);
        createAdDisplayedEvent(eventParams, false);
    }

    private HashMap<String, Object> buildAdParams(int adIndex, String impressionId) {
        AdInfo adInfo = ads.get(adIndex);
        String token = campaign.getToken();
        AdCampaign adCampaign = campaign.getCampaign();
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("campaignId", adCampaign.getCampaignId());
        eventParams.put("activityId", adCampaign.getName());
        // activityType and allUsers come from activityData, while adUnitId carries the campaign
        // token rather than the adUnitId passed to loadAds.
        eventParams.put("activityType", activityData.getActivityType().getValue());

        eventParams.put("adUnitId", token);
        eventParams.put("adId", adInfo.getAdId());
        eventParams.put("adType", adInfo.getAdType());
        eventParams.put("reT", adInfo.getAction().getValue());
        eventParams.put("reAc", adInfo.getActionValue());
        eventParams.put("impressionId", impressionId);
        eventParams.put("mediaType", adInfo.getMediaType().getValue());
        eventParams.put("allUsers", activityData.getAllUsersFlag());
        return eventParams;
    }

    private String generateImpressionId(AdInfo adInfo) {
        // A random UUID when the campaign is active, otherwise null, which then goes into the
        // event as the impressionId.
        String impressionId = campaign.getCampaign().isActive() ? UUID.randomUUID().toString() : null;
        return impressionId;
    }

    /**
     * Posts ad displayed event.
     */
    public String createAdDisplayedEvent(final HashMap<String, Object> eventParams, final boolean saveForLater) {
        BKUtilLogger.showInfoLog("bk_test", "Ads createAdDisplayedEvent " + currentIndex);
        String eventId = "";
        if (eventTracker != null) {
            eventId = eventTracker.createEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_AD_DISPLAYED.getValue(),
                    eventParams, saveForLater);
        }
        return eventId;
    }

    /**
     * Cancels the rotation timer and detaches the pager from its container.
     */
    public void stop() {
        BKUtilLogger.showInfoLog("bk_test", "Ads Stopping ad with AdUnitId: " + campaign.token);
        // Cancelling first keeps the chain from starting another timer after the view is detached.
        rotationTimer.cancel();

        ViewGroup parent = (ViewGroup) getParent();
        if (null != parent) {
            parent.removeView(this);
        }
    }

    /**
     * Handles a click on the pager.
     *
     * @param adInfo
     *            ad info with action.
     */
    private synchronized void handleClick(AdInfo adInfo) {

        if (null != campaign) {
            // A fresh impression id is generated for the click, separate from the one sent with
            // the displayed event.
            String impressionId = generateImpressionId(ads.get(currentIndex));
            // The handler instance is not kept; constructing it with context, ad, activity data,
            // token and impression id is the whole hand-off.
            new AdClickHandler(getContext(), adInfo, activityData, campaign.getToken(), impressionId);
        }
    }
}
