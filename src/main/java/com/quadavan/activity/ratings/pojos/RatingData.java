/*
 * Holds a rating activity's settings and the user's progress through it: texts, flags, rating
 * range, thresholds and what was chosen and submitted. Several getters expose the same field under
 * another name, such as getMinValue and getMinimumRating, or map one field to a role, such as
 * getTitle returning the description. It is Serializable, so each field must remain a serializable
 * type.
 */
package com.quadavan.activity.ratings.pojos;

import java.io.Serializable;

/**
 * Settings of a rating activity and the user's answer to it.
 */
public class RatingData implements Serializable {

	private String name = "";
	private String description = "";
	private String feedbackLabel = "";
	private String submitTitle = "";
	private String thankYouMessage = "";
	private String ratingFeedback = "";
	private boolean allowSkip;
	private boolean fullScreen;
	private boolean floatButton;
	private boolean feedbackRequired;
	private boolean allowAppStore;
	private boolean rated;
	/**
	 * Defaults to true, so BKRatingFeedbackView shows the feedback label unless this is turned
	 * off.
	 */
	private boolean displayEnabled = true;
	/**
	 * Starts at 1, the RATING_STAR code of RatingOptions.RatingType.
	 */
	private int ratingType = 1;
	private int appStoreMinRate;
	private int maxValue;
	private int minValue;
	private int feedbackRate;
	private int ratingValue;
	// 0: rating, 1: feedback, 2: store redirection, 3: done
	private int state;
	private int submittedRating;

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFeedbackLabel(String feedbackLabel) {
		this.feedbackLabel = feedbackLabel;
	}

	public String getFeedbackLabel() {
		return feedbackLabel;
	}

	public void setSubmitTitle(String submitTitle) {
		this.submitTitle = submitTitle;
	}

	public void setThankYouMessage(String thankYouMessage) {
		this.thankYouMessage = thankYouMessage;
	}

	public void setAllowSkip(boolean allowSkip) {
		this.allowSkip = allowSkip;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setFloatButton(boolean floatButton) {
		this.floatButton = floatButton;
	}

	public void setFeedbackRequired(boolean feedbackRequired) {
		this.feedbackRequired = feedbackRequired;
	}

	public void setAllowAppStore(boolean allowAppStore) {
		this.allowAppStore = allowAppStore;
	}

	public void setRated(boolean rated) {
		this.rated = rated;
	}

	public void setDisplayEnabled(boolean displayEnabled) {
		this.displayEnabled = displayEnabled;
	}

	public boolean isDisplayEnabled() {
		return displayEnabled;
	}

	public void setRatingType(int ratingType) {
		this.ratingType = ratingType;
	}

	public void setAppStoreMinRate(int appStoreMinRate) {
		this.appStoreMinRate = appStoreMinRate;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setFeedbackRate(int feedbackRate) {
		this.feedbackRate = feedbackRate;
	}

	public void setRatingValue(int ratingValue) {
		this.ratingValue = ratingValue;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSubmittedRating(int submittedRating) {
		this.submittedRating = submittedRating;
	}

	public void setRatingFeedback(String ratingFeedback) {
		this.ratingFeedback = ratingFeedback;
	}

	public int getRatingType() {
		return ratingType;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	/** The rating that was submitted. */
	public int getRatingValue() {
		// Reads submittedRating, not ratingValue, so it changes only through setSubmittedRating.
		return submittedRating;
	}

	/** The rating currently chosen on screen. */
	public int getRating() {
		// Reads ratingValue, the on-screen choice set by setRatingValue.
		return ratingValue;
	}

	public int getState() {
		return state;
	}

	/**
	 * Exposes feedbackRate as the rating at which feedback is asked for.
	 */
	public int getFeedbackThreshold() {
		return feedbackRate;
	}

	public int getMinimumRating() {
		return minValue;
	}

	/**
	 * Exposes appStoreMinRate as the minimum rating for store redirection.
	 */
	public int getRedirectionThreshold() {
		return appStoreMinRate;
	}

	public String getRatingFeedback() {
		return ratingFeedback;
	}

	public String getSubmitButtonText() {
		// An empty submitTitle gives "Submit"; any other text is used as it is.
		return submitTitle.isEmpty() ? "Submit" : submitTitle;
	}

	public String getThankYouText() {
		return thankYouMessage;
	}

	public String getTitle() {
		// The description serves as the screen title.
		return description;
	}

	/** Whether the feedback label shows above its input unless the layout is short of room. */
	public boolean isDisplayEnabledByDefault() {
		// Derived from the label text alone: any non-empty label gives true, regardless of
		// displayEnabled.
		return !feedbackLabel.isEmpty();
	}

	public boolean isFeedbackEnabled() {
		return feedbackRequired;
	}

	public boolean isRedirectionEnabled() {
		return allowAppStore;
	}

	public boolean isOptionSelected() {
		return rated;
	}

	public boolean isRounded() {
		return floatButton;
	}

	public boolean isSkipEnabled() {
		return allowSkip;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}
}
