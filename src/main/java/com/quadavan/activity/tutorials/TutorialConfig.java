/*
 * Holds one tutorial's settings, sections and units as filled in by TutorialParser. Because it is
 * Serializable, serializing it also writes the two lists, so their elements must be serializable
 * too. id and campaignId start as empty strings, and the other fields keep Java defaults until
 * they are set.
 */
package com.quadavan.activity.tutorials;

import java.io.Serializable;
import java.util.List;

public class TutorialConfig implements Serializable {
	/**
	 * type, numberOfButtons and roundedCorners have setters but no getters; they show up only in
	 * toString.
	 */
	private int type;
	private boolean popOver;
	private int exitMode;
	private int exitTime;
	private int allowSkipPosition;
	private int numberOfButtons;
	private boolean roundedCorners;
	private String baseUrl;
	/**
	 * displayMode and displayCount have accessors here, but TutorialParser never sets them.
	 */
	private int displayMode, displayCount, allUsersFlag;
	private String id = "", campaignId = "";

	private List<TutorialSection> sections;
	private List<TutorialUnit> tutorialUnits;

	public int getAllowSkipPosition() {
		return allowSkipPosition;
	}

	public void setAllowSkipPosition(int allowSkipPosition) {
		this.allowSkipPosition = allowSkipPosition;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public boolean isPopOver() {
		return popOver;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPopOver(boolean popOver) {
		this.popOver = popOver;
	}

	public int getExitMode() {
		return exitMode;
	}

	public void setExitMode(int exitMode) {
		this.exitMode = exitMode;
	}

	public int getExitTime() {
		return exitTime;
	}

	public void setExitTime(int exitTime) {
		this.exitTime = exitTime;
	}

	public void setNumberOfButtons(int numberOfButtons) {
		this.numberOfButtons = numberOfButtons;
	}

	public void setRoundedCorners(boolean rc) {
		roundedCorners = rc;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String url) {
		baseUrl = url;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public int getDisplayCount() {
		return displayCount;
	}

	public void setDisplayCount(int displayCount) {
		this.displayCount = displayCount;
	}

	/**
	 * Stores the list reference as given; the parser builds a new list on each call.
	 */
	public void setSections(List<TutorialSection> sec) {
		sections = sec;
	}

	public List<TutorialSection> getSections() {
		return sections;
	}

	public void setTutorialUnits(List<TutorialUnit> tutorialUnits) {
		this.tutorialUnits = tutorialUnits;
	}

	public List<TutorialUnit> getTutorialUnits() {
		return tutorialUnits;
	}

	@Override
	public String toString() {
		// Leaves out id, campaignId, displayMode, displayCount and allUsersFlag.
		return "BKTutorial{" + "type=" + type + ", popOver=" + popOver + ", exitMode=" + exitMode + ", exitTime="
				+ exitTime + ", allowSkipPosition=" + allowSkipPosition + ", numberOfButtons=" + numberOfButtons
				+ ", roundedCorners=" + roundedCorners + ", baseUrl='" + baseUrl + '\'' + ", sections=" + sections
				+ ", tutorialUnits=" + tutorialUnits + '}';
	}

	public int getAllUsersFlag() {
		return allUsersFlag;
	}

	public void setAllUsersFlag(int allUsersFlag) {
		this.allUsersFlag = allUsersFlag;
	}
}
