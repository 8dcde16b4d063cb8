/*
 * Shows one full-screen image ad, chosen at random from the campaign in the ActivityData passed
 * inside a bundle extra, and keeps per-ad isTaken flags in the ads.txt file in the campaign's
 * placement folder. onCreate picks the ad, builds the layout, notifies the activity callback and
 * sends a displayed event. Dismissing sends a skipped event and clicking hands the ad to
 * AdClickHandler; both close the displayed event, mark the ad taken and then call
 * finishAndResetIfComplete. Once every entry in ads.txt is taken, repeat processing runs, and when
 * a badge completes a responded event is sent and all flags are reset to 0.
 */
package com.quadavan.activity.ads;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quadavan.BKBaseActivity;
import com.quadavan.BKProperties;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.ads.bkadlisteners.BKInterstitialAdListener;
import com.quadavan.activity.ads.pojos.AdCampaignWrapper;
import com.quadavan.activity.ads.pojos.AdInfo;
import com.quadavan.activity.ads.views.BKInterstitialAdView;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.core.util.JsonParser;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BitmapLoader;
import com.quadavan.utils.BitmapScaler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BKInterstitialAdActivity extends BKBaseActivity implements View.OnClickListener {

    ActivityData activityData;
    private AdCampaignWrapper campaign;

    private String tag;
    private ArrayList<AdInfo> ads;
    private String impressionId;
    private String displayEventId;
    private AdEventTracker eventTracker = null;
    /**
     * Index into ads of the ad on screen; -1 until pickRandomAdIndex succeeds, and every later
     * method reads the ad through it.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventTracker = new AdEventTracker();

        // The ActivityData arrives serialized inside a nested bundle extra named bundle, not
        // directly in the intent extras.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        activityData = (ActivityData) bundle.getSerializable("activity");
        if (activityData == null) {
            // Reports error -3 and finishes when no activity data came with the intent.
            finishWithError();
        } else {
            campaign = activityData.getAdsData();
            tag = bundle.getString("tag");
            ads = campaign.getCampaign().getAds();
            if (ads.size() == 0) {
                finishWithError();
            } else {
                selectedIndex = pickRandomAdIndex();
                // No selectable ad: queued events are cleared and the activity finishes, but
                // unlike finishWithError the activity callback is not told.
                if (selectedIndex == -1) {
                    BKUtilLogger
                            .showErrorLog("bk_test", "Ads resources download in progress.");
                    QuadaVanCore.getInstance().queuedEvents.clear();
                    finish();
                } else {
                    RelativeLayout layout = createLayout();
                    setContentView(layout);

                    if (QuadaVanCore.getInstance().activityCallback != null)
                        QuadaVanCore.getInstance().activityCallback
                                .onActivityCreated(activityData.getActivityType());
                    // Sends the displayed event and creates the impression id that later skip and
                    // click events reuse.
                    sendDisplayEvent();

                    // Changing the window's own attributes and adding FLAG_DIM_BEHIND dims what
                    // lies behind the activity window with a dim amount of 0.75.
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.dimAmount = 0.75f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
        }
        return;
    }

    private void finishWithError() {
        if (QuadaVanCore.getInstance().activityCallback != null)
            QuadaVanCore.getInstance().activityCallback.onActivityError(-3);
        // Queued events are cleared before each finish call in this activity, as in the no-ad path
        // and finishAndResetIfComplete.
        QuadaVanCore.getInstance().queuedEvents.clear();
        finish();
    }

    private RelativeLayout createLayout() {
        RelativeLayout layout = new RelativeLayout(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        ImageButton dismissIcon = new ImageButton(this);
        dismissIcon.setOnClickListener(this);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(10, 10, 10, 10);

        // Margins are raw pixels, not density-scaled: 10 px on every side.
        dismissIcon.setBackgroundResource(R.drawable.close_new);
        dismissIcon.setLayoutParams(buttonParams);

        AdInfo adInfo = campaign.getCampaign().getAds().get(selectedIndex);
        String imageName = adInfo.getImageName();

        // The image is loaded by the path placement/imageName, the same folder that holds ads.txt.
        Bitmap adBitmap = BitmapLoader.load(this, campaign.getCampaign().getPlacement() + "/" + imageName);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int w = size.x;
        int h = size.y;
        if (adBitmap != null) {
            Bitmap bitmap = adBitmap;
            // Scaled down only when larger than the screen in either dimension: a 1200x800 bitmap
            // on a 1080x1920 display is fitted, while 800x600 is used as is.
            if (adBitmap.getWidth() > w || adBitmap.getHeight() > h) {
                bitmap = BitmapScaler.scale(adBitmap, w, h, BitmapScaler.ScaleMode.FIT);
            }
            BKInterstitialAdView view = new BKInterstitialAdView(this, bitmap, adListener);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(relativeParams);
            layout.addView(view, relativeParams);
            // Added after the ad view so the dismiss button draws on top; when the bitmap fails to
            // load, neither view is added and the layout stays empty.
            layout.addView(dismissIcon, buttonParams);
        }

        return layout;
    }

    private void sendDisplayEvent() {
        impressionId = generateImpressionId(ads.get(selectedIndex));
        final HashMap<String, Object> eventParams = buildAdParams(impressionId);
        // Saved for later (true); its id is kept so onClick and handleAdClicked can close this
        // event.
        displayEventId = eventTracker.createEvent(
                BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_AD_DISPLAYED.getValue(),
                eventParams, true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onDelayElapsed();
            }
        }, 2000);
    }

    private void onDelayElapsed() {

    }

    private HashMap<String, Object> buildAdParams(String impressionId) {
        AdInfo adInfo = ads.get(selectedIndex);
        final HashMap<String, Object> eventParams = new HashMap<>();
        // Key names match the banner's events, but here campaignId holds the activity id from
        // activityData and activityId holds the campaign name.
        eventParams.put("campaignId", activityData.getActivityId());
        eventParams.put("activityId", campaign.getCampaign().getName());
        // activityType is always the full-screen ad type, whatever activityData's own type is.
        eventParams.put("activityType", BKActivityTypes.ACTIVITY_FULLSCREEN_AD.getValue());

        eventParams.put("adUnitId", campaign.getToken());
        eventParams.put("adId", adInfo.getAdId());
        eventParams.put("adType", adInfo.getAdType());
        eventParams.put("reT", adInfo.getAction().getValue());
        eventParams.put("reAc", adInfo.getActionValue());
        eventParams.put("impressionId", impressionId);
        eventParams.put("mediaType", adInfo.getMediaType().getValue());
        eventParams.put("allUsers", activityData.getAllUsersFlag());

        return eventParams;
    }

    /**
     * Repeat events carry only campaign, activity, type, ad unit and allUsers fields, with no ad
     * or impression data.
     */
    private HashMap<String, Object> buildRepeatParams() {
        final HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("campaignId", activityData.getActivityId());
        eventParams.put("activityId", activityData.getCampaignId());
        eventParams.put("activityType", BKActivityTypes.ACTIVITY_FULLSCREEN_AD.getValue());

        eventParams.put("adUnitId", campaign.getToken());
        eventParams.put("allUsers", activityData.getAllUsersFlag());
        return eventParams;
    }

    private int pickRandomAdIndex() {
        // Returns -1 when the list is empty or no ad has priority 0.
        int priorityIndex = -1;
        if (ads == null || ads.size() == 0)
            return priorityIndex;
        boolean hasPriority = false;
        for (AdInfo adInfo : ads) {
            // Becomes true once any ad has priority 0; e.g. priorities [1, 0, 1] pass, while [1,
            // 1] return -1 below.
            hasPriority = adInfo.getPriority() == 0 || hasPriority;
        }
        if (!hasPriority)
            return priorityIndex;
        Random rand = new Random();
        Set<Integer> filledIndexes = new HashSet<Integer>();
        // Draws random indexes until one whose priority is not 1; priority-1 draws are only
        // collected in filledIndexes. With [1, 0, 1], draws 2 then 0 stop at 0 and return it.
        while (true) {
            priorityIndex = rand.nextInt(ads.size());
            hasPriority =  ads.get(priorityIndex).getPriority() == 1;
            if (hasPriority) {
                filledIndexes.add(priorityIndex);
            }
            // Stops with -1 if every index has been drawn as a priority-1 ad.
            boolean completeAds = filledIndexes.size() == ads.size();
            if (completeAds) {
                priorityIndex = -1;
                break;
            }
            if (!hasPriority) {
                BKUtilLogger.showErrorLog("bk_test",
                        "Ads File Random: " + ads.get(priorityIndex).getActionValue());
                break;
            }

        }
        return priorityIndex;
    }

    private String generateImpressionId(AdInfo adInfo) {
        String impressionId = campaign.getCampaign().isActive() ? UUID.randomUUID().toString() : null;
        return impressionId;
    }

    @Override
    public void onClick(View view) {
        eventTracker.closeAdEvent(displayEventId);
        markAdTaken();
        final HashMap<String, Object> eventParams = buildAdParams(impressionId);
        eventTracker.createEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED
                .getValue(), eventParams, false);
        finishAndResetIfComplete();
    }

    private void handleAdClicked() {
        AdInfo adInfo = ads.get(selectedIndex);
        eventTracker.closeAdEvent(displayEventId);
        markAdTaken();
        new AdClickHandler(this, adInfo, activityData, campaign.getToken(),
                impressionId);
        finishAndResetIfComplete();
    }

    /**
     * Sets isTaken to 1 on each ads.txt entry whose id equals the shown ad's id, then rewrites the
     * whole file; it returns without writing when the file is missing or unreadable.
     */
    private void markAdTaken() {
        String adId = ads.get(selectedIndex).getAdId();
        File file = getAdsFile();
        JSONObject json = readAdsFile();
        if (json == null)
            return;
        JSONArray jsonarray;
        try {
            jsonarray = json.getJSONArray("ads");
            for (int i = 0; i < jsonarray.length(); i++) {
                // Every entry needs an id string; a missing one throws JSONException, which skips
                // the write.
                JSONObject jObj = (JSONObject) jsonarray.getJSONObject(i);
                String jobid = jObj.getString("id");
                if (adId.equals(jobid)) {
                    jObj.put("isTaken", 1);
                }
            }
            // Writes the full JSON back, replacing the previous content of ads.txt.
            StreamUtils.write(new FileOutputStream(file), json.toString());
            BKUtilLogger.showErrorLog("bk_test", "Ads File isTaken updated successfully "
                    + json.toString());

        } catch (JSONException | FileNotFoundException e) {
            // JSON and file errors are only printed; the caller still goes on to finish.
            e.printStackTrace();
        }
    }

    private void finishAndResetIfComplete() {
        // Counts taken entries: with 3 entries all at isTaken 1, recordRepeatCount runs; with 2 of
        // 3 it does not.
        int isAdTakenCount = 0;
        JSONObject json = readAdsFile();
        if (json != null && !json.toString().equals("")) {
            try {
                JSONArray jsonarray = json.getJSONArray("ads");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jObj = (JSONObject) jsonarray.getJSONObject(i);
                    // getInt throws when an entry lacks isTaken; the catch below then skips the
                    // repeat check but still finishes.
                    int isTaken = jObj.getInt("isTaken");
                    if (isTaken == 1)
                        isAdTakenCount++;
                }
                if (jsonarray.length() == isAdTakenCount) {
                    recordRepeatCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the file was readable, so both skip and click end the activity here.
        QuadaVanCore.getInstance().queuedEvents.clear();
        finish();
    }

    /**
     * Returns null when ads.txt is absent, cannot be opened, is empty, or parses to null or an
     * empty string.
     */
    private JSONObject readAdsFile() {
        JSONObject json = null;
        File file = getAdsFile();
        if (file.exists()) {
            String content;
            try {
                content = StreamUtils.read(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                BKUtilLogger.showErrorLog("bk_test", "ads File doesn't exists to update");
                return json;
            }
            if (TextUtils.isEmpty(content)) {
                BKUtilLogger.showErrorLog("bk_test", "ads file content is empty, can not update");
            } else {
                JSONObject parsed = JsonParser.parse(content);
                if (parsed != null && !parsed.toString().equals("")) {
                    json = parsed;
                } else {
                    BKUtilLogger.showErrorLog("bk_test",
                            "ads file content is empty, can not update");
                }
            }
        }
        return json;
    }

    private File getAdsFile() {
        // placement is used as the directory with no base directory added in front of it.
        String fileName = campaign.getCampaign().getPlacement() + File.separator
                + "ads.txt";

        BKUtilLogger.showDebugLog("bk_test", "Ads filename:" + fileName);
        return new File(fileName);
    }

    private void recordRepeatCount() {
        BadgeStatusManager badgeStatusManager = new BadgeStatusManager(this);
        // The follow-up in the listener runs only if BadgeStatusManager calls onBadgeCompleted.
        badgeStatusManager.processActivityRepeats(activityData.getCampaignId(), activityData.getActivityId(), false,
                new BadgeStatusManager.BadgeCompletionListener() {
                    @Override
                    public void onBadgeCompleted(String actId, String campId) {
                        BKUtilLogger.showErrorLog("bk_test",
                                "ads updated repeatCount activity info::: actId: " + actId
                                        + "   campId: " + campId);

                        final HashMap<String, Object> eventParams = buildRepeatParams();
                        eventTracker.createEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED
                                .getValue(), eventParams, true);
                        // Clearing all flags after the responded event lets the whole set of ads
                        // be taken again from the start.
                        resetAdsTaken();
                    }
                });

    }

    private void resetAdsTaken() {
        File file = getAdsFile();
        JSONObject json = readAdsFile();
        JSONArray jsonarray;
        try {
            jsonarray = json.getJSONArray("ads");
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jObj = jsonarray.getJSONObject(i);
                // Sets every entry to 0, whatever its id.
                jObj.put("isTaken", 0);
            }
            StreamUtils.write(new FileOutputStream(file), json.toString());
            BKUtilLogger.showErrorLog("bk_test", "Ads File isTaken reset successfully "
                    + json.toString());

        } catch (JSONException | FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to BKInterstitialAdView in createLayout; a click on the ad image arrives here.
     */
    BKInterstitialAdListener adListener = new BKInterstitialAdListener() {
        @Override
        public void onAdClicked() {
            handleAdClicked();
        }
    };
}
