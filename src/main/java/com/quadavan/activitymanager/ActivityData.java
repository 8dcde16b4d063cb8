/*
 * Serializable holder for one activity's identity, type and content, handed to the presenting
 * screen inside the intent bundle under "activity". It has a separate slot for each kind of
 * content: survey, rating, poll, in-app message, tutorial, badge, screen tips and ads. Slots that
 * are never set stay null. Because the object is serialized into the intent, the type of every
 * non-transient field must itself be Serializable, or serializing it throws
 * NotSerializableException. The class is a plain bean of getters and setters with no checks, so
 * any combination of slots can be filled and none are copied.
 */
package com.quadavan.activitymanager;

import com.quadavan.activity.ads.pojos.AdCampaignWrapper;
import com.quadavan.activity.badges.BadgeInfo;
import com.quadavan.activity.inappmessage.pojos.InAppMessageResponse;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollConfig;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.screenTips.pojos.ScreenTipGroup;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.tutorials.TutorialConfig;

import java.io.Serializable;

public class ActivityData implements Serializable {
    private String activityId;
    private String campaignId;
    private BKActivityTypes activityType;
    private Survey surveyData;
    private RatingData ratingsData;
    private OpinionPollConfig opinionPollData;
    private InAppMessageResponse inAppMessageData;
    private TutorialConfig tutorialData;
    private BadgeInfo badgesData;
    private ScreenTipGroup screenTipsData;
    private AdCampaignWrapper adsData;
    /**
     * Primitive, so it reads 0 rather than null when never set.
     */
    private int allUsersFlag;
    private String activityTag;

    public void setScreenTipsData(ScreenTipGroup screenTipsData) {
        this.screenTipsData = screenTipsData;
    }

    public ScreenTipGroup getScreenTipsData() {
        return screenTipsData;
    }

    public void setBadgesData(BadgeInfo badgesData) {
        this.badgesData = badgesData;
    }

    public BadgeInfo getBadgesData() {
        return badgesData;
    }

    public InAppMessageResponse getInAppMessageData() {
        return inAppMessageData;
    }

    public void setInAppMessageData(InAppMessageResponse inAppMessageData) {
        this.inAppMessageData = inAppMessageData;
    }

    public OpinionPollConfig getOpinionPollData() {
        return opinionPollData;
    }

    public void setOpinionPollData(OpinionPollConfig opinionPollData) {
        this.opinionPollData = opinionPollData;
    }

    public RatingData getRatingsData() {
        return ratingsData;
    }

    public void setRatingsData(RatingData ratingsData) {
        this.ratingsData = ratingsData;
    }

    public Survey getSurveyData() {
        return surveyData;
    }

    public void setSurveyData(Survey surveyData) {
        this.surveyData = surveyData;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public BKActivityTypes getActivityType() {
        return activityType;
    }

    public void setActivityType(BKActivityTypes activityType) {
        this.activityType = activityType;
    }

    public TutorialConfig getTutorialData() {
        return tutorialData;
    }

    public void setTutorialData(TutorialConfig tutorialData) {
        this.tutorialData = tutorialData;
    }

    public int getAllUsersFlag() {
        return allUsersFlag;
    }

    public void setAllUsersFlag(int allUsersFlag) {
        this.allUsersFlag = allUsersFlag;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public void setActivityTag(String activityTag) {
        this.activityTag = activityTag;
    }

    public AdCampaignWrapper getAdsData() {
        return adsData;
    }

    public void setAdsData(AdCampaignWrapper adsData) {
        this.adsData = adsData;
    }
}
