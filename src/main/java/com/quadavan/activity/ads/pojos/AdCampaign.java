/*
 * Holds one ad campaign: its ids, placement, display settings, keywords and the list of AdInfo ads
 * it shows. Description, subtitle, media type, target URL, enabled and view duration can be set
 * but are not read by this class. Being Serializable, it can be written as a whole together with
 * its ads, since AdInfo is Serializable too.
 */
package com.quadavan.activity.ads.pojos;

import com.quadavan.activity.ads.AdConstants;

import java.io.Serializable;
import java.util.ArrayList;

public class AdCampaign implements Serializable {

    private String name;
    private String description = "";
    private String subtitle = "";
    private String campaignId;
    private String placement;
    private AdConstants.MediaType mediaType;
    private String targetUrl;
    private boolean enabled;
    private boolean active;
    /**
     * Defaults to 5 when setViewDuration is never called.
     */
    private int viewDuration = 5;
    /**
     * Stored as given and not derived from ads, so it can differ from the size of that list.
     */
    private int adCount;

    private ArrayList<String> keywords;
    /**
     * Null until setAds is called; BannerPagerAdapter reads its size and items, so it must be set
     * first.
     */
    private ArrayList<AdInfo> ads;

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setMediaType(AdConstants.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setViewDuration(int viewDuration) {
        this.viewDuration = viewDuration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ArrayList<AdInfo> getAds() {
        return ads;
    }

    public void setAds(ArrayList<AdInfo> ads) {
        this.ads = ads;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * BannerPagerAdapter uses this as the folder part of each image path.
     */
    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }
}
