/*
 * Describes a single ad within a campaign: its id, media and ad type, priority, display duration,
 * image, landing URL, title and the action a tap triggers together with that action's value.
 * AdClickHandler reads the action, action value, id, types and media type to act on a click and
 * record it.
 */
package com.quadavan.activity.ads.pojos;

import com.quadavan.activity.ads.AdConstants;

import java.io.Serializable;

public class AdInfo implements Serializable {

    private String adId;
    private AdConstants.MediaType mediaType;
    private int adType;
    private int priority;
    /**
     * Defaults to 5 when setDuration is never called.
     */
    private int duration = 5;
    /**
     * imageName is joined to the campaign placement as placement/imageName when BannerPagerAdapter
     * loads the picture.
     */
    private String imageName, landingUrl;
    /**
     * Must be set before a click is handled, since AdClickHandler switches on it and reads its
     * value.
     */
    private AdConstants.AdActionType action;
    private String actionValue;
    private String title;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public AdConstants.MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(AdConstants.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public AdConstants.AdActionType getAction() {
        return action;
    }

    public void setAction(AdConstants.AdActionType action) {
        this.action = action;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
