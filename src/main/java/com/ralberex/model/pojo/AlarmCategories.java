/*
 * Plain data holder for an alarm category: server fields kept as Strings, a progress flag and the
 * list of alarms loaded for it. Serializing it also serializes every RalberexAlarm in the list,
 * which must therefore be serializable too.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An explore category of alarms (hash tag) with its owner and the alarms loaded for it.
 */
public class AlarmCategories implements Serializable {

	/**
	 * An explicit serialVersionUID keeps streams readable after compatible field changes; changing
	 * the value makes older streams fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String categoryID;
	private String title;
	private String description;
	/**
	 * Kept as a String; the class neither converts nor checks it.
	 */
	private String isSpecial;
	private String userId;
	private String imagePath;
	private String hashTag;
	/**
	 * False until setProgressRequired is called.
	 */
	private boolean progressRequired;
	/**
	 * Starts as an empty list, so getAlarms returns non-null unless setAlarms is passed null.
	 * getAlarms hands out this same list, so a caller's changes alter the category.
	 */
	private ArrayList<RalberexAlarm> alarms = new ArrayList<RalberexAlarm>();

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsSpecial() {
		return isSpecial;
	}

	public void setIsSpecial(String isSpecial) {
		this.isSpecial = isSpecial;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getHashTag() {
		return hashTag;
	}

	public void setHashTag(String hashTag) {
		this.hashTag = hashTag;
	}

	public boolean isProgressRequired() {
		return progressRequired;
	}

	public void setProgressRequired(boolean progressRequired) {
		this.progressRequired = progressRequired;
	}

	public ArrayList<RalberexAlarm> getAlarms() {
		return alarms;
	}

	public void setAlarms(ArrayList<RalberexAlarm> alarms) {
		this.alarms = alarms;
	}
}
