/*
 * Data object for one alarm: ringtone, doodle and video paths, scheduling dates, frequency and
 * snooze settings, people counts, privacy, content and surprise text, plus comments and a user
 * list. It is Serializable with a fixed serialVersionUID, and the decoded bitmap is transient.
 * There are two constructors: the empty one keeps the field defaults, and the long one overwrites
 * most of them with its arguments. The only logic is the next-date fallback, applied both in the
 * long constructor and in getNextAlarmDate.
 */
package com.ralberex.model.pojo;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class contains all the pre saved alarm information.
 * 
 */
public class RalberexAlarm implements Serializable {
	/**
	 * Deserialisation compares against this fixed value rather than one computed from the shape of
	 * the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * alarmId, name and description default to "", while the paths, the category and both dates
	 * default to null.
	 */
	private String alarmId = "", ringTonePath, doodlePath, category, name = "",
			description = "", alarmDate, nextAlarmDate;
	private String frequency = "";
	/**
	 * Snooze frequency is a String that defaults to "5" for objects built with the empty
	 * constructor; the long constructor replaces it with its argument, even when that argument is
	 * null.
	 */
	private String snoozeFrequency = "5";
	private String noOfPeople, noPeopleJoined;
	/**
	 * privacy and createdDate start as "", while url, status, createdBy and message start as null;
	 * the long constructor sets all of these except createdDate and message.
	 */
	private String privacy = "", url, status, createdBy, createdDate = "", message;
	private String thumbnailPath = "";
	/**
	 * isSeen is an int flag starting at 0, not a boolean.
	 */
	private int isSeen = 0;
	private String contentType = "";
	private String contentText = "";
	private String userName, alarmUsersCount = "", recievedTicktocks = "";
	/**
	 * transient: skipped by serialisation, so a deserialised alarm has a null bitmap until
	 * setBitmap runs.
	 */
	private transient Bitmap bitmap;
	private String finalImagePath = "";
	private String page = "";
	private String size = "";
	private String actualDate = "";
	/**
	 * timeZone defaults to "gmt" only for the empty constructor; the long constructor copies its
	 * timeZone argument as given.
	 */
	private String timeZone = "gmt";
	private String mediaType = "";

	/**
	 * selectedDays, alarmContentId and alarmHistoryId start as "" and are set only through their
	 * setters.
	 */
	private String selectedDays = "";
	private String alarmContentId = "";
	private String alarmHistoryId = "";

	public RalberexAlarm() {

	}

	/**
	 * Copies its arguments into the matching fields, including requestCode, isRandom and the
	 * surprise and video values. userName, message, createdDate, page, size, mediaType,
	 * selectedDays and the list fields keep their defaults.
	 */
	public RalberexAlarm(String alarmId, String ringTonePath, String doodlePath,
			String category, String name, String description, String alarmDate,
			String nextAlarmDate, String frequency, String snoozeFrequency,
			String noOfPeople, String noPeopleJoined, String privacy,
			String url, String thumbnailPath, String status, String createdBy,
			int requestCode, String contentType, String contentText,
			String isRandom, String surpriseName, String surpriseDesc,
			String videoPath, String timeZone, String actualDate) {
		this.alarmId = alarmId;
		this.ringTonePath = ringTonePath;
		this.doodlePath = doodlePath;
		this.category = category;
		this.name = name;
		this.description = description;
		this.alarmDate = alarmDate;
		// A missing next date, given as null or as the text "null" in any case, falls back to
		// alarmDate: for example, nextAlarmDate "NULL" with alarmDate "X" stores "X". If alarmDate
		// is also null, null is stored.
		if (nextAlarmDate == null || nextAlarmDate.equalsIgnoreCase("null")) {
			this.nextAlarmDate = alarmDate;
		} else {
			this.nextAlarmDate = nextAlarmDate;
		}
		this.frequency = frequency;
		this.snoozeFrequency = snoozeFrequency;
		this.noOfPeople = noOfPeople;
		this.noPeopleJoined = noPeopleJoined;
		this.privacy = privacy;
		this.url = url;
		this.thumbnailPath = thumbnailPath;
		this.status = status;
		this.createdBy = createdBy;
		this.requestCode = requestCode;
		this.isRandom = isRandom;
		this.contentText = contentText;
		this.contentType = contentType;
		this.surpriseDesc = surpriseDesc;
		this.surpriseName = surpriseName;
		this.videoPath = videoPath;
		this.timeZone = timeZone;
		this.actualDate = actualDate;
	}

	public String getAlarmContentId() {
		return alarmContentId;
	}

	public void setAlarmContentId(String alarmContentId) {
		this.alarmContentId = alarmContentId;
	}

	public String getAlarmHistoryId() {
		return alarmHistoryId;
	}

	public void setAlarmHistoryId(String alarmHistoryId) {
		this.alarmHistoryId = alarmHistoryId;
	}

	/**
	 * advUrl starts as ""; requestCode starts at 0 unless the long constructor or setRequestCode
	 * sets it.
	 */
	private String advUrl = "";
	private int requestCode;
	private RalberexUser user = new RalberexUser();
	/**
	 * usersList and comments start as empty lists, so their getters return a list rather than null
	 * until a setter stores null.
	 */
	private ArrayList<RalberexUser> usersList = new ArrayList<RalberexUser>();
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	private String isRandom;
	private String videoPath = "";
	private String surpriseName;

	public String getAdvUrl() {
		return advUrl;
	}

	public void setAdvUrl(String advUrl) {
		this.advUrl = advUrl;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoPath() {
		return this.videoPath;
	}

	public String getSurpriseName() {
		return surpriseName;
	}

	public void setSurpriseName(String surpriseName) {
		this.surpriseName = surpriseName;
	}

	/**
	 * Repeats the constructor's fallback, so a null or "null" value stored later through
	 * setNextAlarmDate still reads back as alarmDate; the raw field is seen only in toString.
	 */
	public String getNextAlarmDate() {
		if (nextAlarmDate == null || nextAlarmDate.equalsIgnoreCase("null")) {
			return alarmDate;
		} else {
			return nextAlarmDate;
		}
	}

	/**
	 * Stores the value unchanged; the fallback to alarmDate happens on read, not here.
	 */
	public void setNextAlarmDate(String nextAlarmDate) {
		this.nextAlarmDate = nextAlarmDate;
	}

	public String getSurpriseDesc() {
		return surpriseDesc;
	}

	public void setSurpriseDesc(String surpriseDesc) {
		this.surpriseDesc = surpriseDesc;
	}

	private String surpriseDesc;

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public String getRingTonePath() {
		return ringTonePath;
	}

	public void setRingTonePath(String ringTonePath) {
		this.ringTonePath = ringTonePath;
	}

	public String getDoodlePath() {
		return doodlePath;
	}

	public void setDoodlePath(String doodlePath) {
		this.doodlePath = doodlePath;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlarmDate() {
		return alarmDate;
	}

	public void setAlarmDate(String alarmDate) {
		this.alarmDate = alarmDate;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getSnoozeFrequency() {
		return snoozeFrequency;
	}

	public void setSnoozeFrequency(String snoozeFrequency) {
		this.snoozeFrequency = snoozeFrequency;
	}

	public String getNoOfPeople() {
		return noOfPeople;
	}

	public void setNoOfPeople(String noOfPeople) {
		this.noOfPeople = noOfPeople;
	}

	public String getNoPeopleJoined() {
		return noPeopleJoined;
	}

	public void setNoPeopleJoined(String noPeopleJoined) {
		this.noPeopleJoined = noPeopleJoined;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Exposes usersList under the group-users name; the returned list is the held reference, so
	 * changes made through it alter this alarm.
	 */
	public ArrayList<RalberexUser> getGroupUsersList() {
		return usersList;
	}

	public void setGroupUsersList(ArrayList<RalberexUser> usersList) {
		this.usersList = usersList;
	}

	/**
	 * Static accessor for the serialisation ID; it always returns 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setIsRandom(String isRandom) {
		this.isRandom = isRandom;
	}

	public String getIsRandom() {
		return isRandom;
	}

	/**
	 * Snooze count starts at 0 and is not set by either constructor.
	 */
	private int snoozeCount = 0;

	public void setSnoozeCount(int snoozeCount) {
		this.snoozeCount = snoozeCount;
	}

	public int getSnoozeCount() {
		return snoozeCount;
	}

	@Override
	public String toString() {
		return "RalberexAlarm [alarmId=" + alarmId + ", ringTonePath="
				+ ringTonePath + ", name=" + name + ", description="
				+ description + ", alarmDate=" + alarmDate + ", nextAlarmDate="
				+ nextAlarmDate + ", frequency=" + frequency
				+ ", snoozeFrequency=" + snoozeFrequency + ", noOfPeople="
				+ noOfPeople + ", noPeopleJoined=" + noPeopleJoined
				+ ", privacy=" + privacy + ", status=" + status
				+ ", createdBy=" + createdBy + ", usersList=" + usersList + "]";
	}

	public String getAlarmUsersCount() {
		return alarmUsersCount;
	}

	public void setAlarmUsersCount(String alarmUsersCount) {
		this.alarmUsersCount = alarmUsersCount;
	}

	public String getRecievedTicktocks() {
		return recievedTicktocks;
	}

	public void setRecievedTicktocks(String recievedTicktocks) {
		this.recievedTicktocks = recievedTicktocks;
	}

	public String getFinalImagePath() {
		return finalImagePath;
	}

	public void setFinalImagePath(String finalImagePath) {
		this.finalImagePath = finalImagePath;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getActualDate() {
		return actualDate;
	}

	public void setActualDate(String actualDate) {
		this.actualDate = actualDate;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public int getIsSeen() {
		return isSeen;
	}

	public void setIsSeen(int isSeen) {
		this.isSeen = isSeen;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaType() {
		return this.mediaType;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public String getSelectedDays() {
		return selectedDays;
	}

	public void setSelectedDays(String selectedDays) {
		this.selectedDays = selectedDays;
	}
}
