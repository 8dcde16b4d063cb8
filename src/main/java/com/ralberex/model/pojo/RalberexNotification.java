/*
 * Data object for one notification entry: its ID, type, date, display name, thumbnail and read
 * status, plus the alarm, users, comment and level it refers to, and integer progress and
 * play-state values. It is Serializable and has no logic beyond field access. The nine-argument
 * constructor fills the core fields, and all other fields keep their defaults.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class RalberexNotification implements Serializable {
	/**
	 * Reference fields start null, so getRalberexUsers, getBuddiesInfo, getRalberexAlarm,
	 * getRalberexUser and getComment can return null and callers must check before use; levelId,
	 * levelName, modifiedType, page and size start as "" instead.
	 */
	private String notificationId = null;
	private String type = null;
	/**
	 * The counters mutBuddiesCnt, count, modifiedCount, maxTime, audioProgress and playstate all
	 * start at 0.
	 */
	private int mutBuddiesCnt = 0;
	private String notifiedDate = null;
	private String name = null;
	private String imgThumbPath = null;
	private String readStatus = null;
	private RalberexAlarm ralberexAlarm = null;
	private ArrayList<RalberexUser> ralberexUsers = null;
	private String alarmDate = null;
	private String levelId = "";
	private String levelName = "";
	private ArrayList<RalberexUser> buddiesInfo = null;
	private RalberexUser ralberexUser;
	private int count = 0;
	private int maxTime;
	private int modifiedCount;
	private String notifierId;
	private String modifiedType = "";

	public String getNotifierId() {
		return notifierId;
	}

	public void setNotifierId(String notifierId) {
		this.notifierId = notifierId;
	}

	public int getModifiedCount() {
		return modifiedCount;
	}

	public void setModifiedCount(int modifiedCount) {
		this.modifiedCount = modifiedCount;
	}

	public void setBuddiesInfo(ArrayList<RalberexUser> buddiesInfo) {
		this.buddiesInfo = buddiesInfo;
	}

	public ArrayList<RalberexUser> getBuddiesInfo() {
		return buddiesInfo;
	}

	public RalberexNotification() {

	}

	/**
	 * Sets only the nine fields it takes; alarmDate, the level values, buddies, comment, counters,
	 * page and size stay at their defaults, so those need setters afterwards.
	 */
	public RalberexNotification(String notificationId, String type,
			int mutBuddiesCnt, String notifiedDate, String name,
			String imgThumbPath, String readStatus, RalberexAlarm ralberexAlarm,
			ArrayList<RalberexUser> ralberexUsers) {
		this.notificationId = notificationId;
		this.type = type;
		this.mutBuddiesCnt = mutBuddiesCnt;
		this.notifiedDate = notifiedDate;
		this.name = name;
		this.imgThumbPath = imgThumbPath;
		this.readStatus = readStatus;
		this.ralberexAlarm = ralberexAlarm;
		// The user list is stored as the passed reference, so later changes to that list show
		// through this notification.
		this.ralberexUsers = ralberexUsers;
	}

	/**
	 * A single Comment attached to the notification, null until setComment is called.
	 */
	private Comment comment;

	public void setRalberexUsers(ArrayList<RalberexUser> ralberexUsers) {
		this.ralberexUsers = ralberexUsers;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public ArrayList<RalberexUser> getRalberexUsers() {
		return ralberexUsers;
	}

	public void setRalberexAlarm(RalberexAlarm ralberexAlarm) {
		this.ralberexAlarm = ralberexAlarm;
	}

	public RalberexAlarm getRalberexAlarm() {
		return ralberexAlarm;
	}

	@Override
	public String toString() {
		return "RalberexNotification [notificationId=" + notificationId
				+ ", type=" + type + ", mutBuddiesCnt=" + mutBuddiesCnt
				+ ", notifiedDate=" + notifiedDate + ", name=" + name
				+ ", imgThumbPath=" + imgThumbPath + ", readStatus="
				+ readStatus + ", ralberexAlarm=" + ralberexAlarm
				+ ", ralberexUsers=" + ralberexUsers + "]";
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMutBuddiesCnt() {
		return mutBuddiesCnt;
	}

	public void setMutBuddiesCnt(int mutBuddiesCnt) {
		this.mutBuddiesCnt = mutBuddiesCnt;
	}

	public String getNotifiedDate() {
		return notifiedDate;
	}

	public void setNotifiedDate(String notifiedDate) {
		this.notifiedDate = notifiedDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgThumbPath() {
		return imgThumbPath;
	}

	public void setImgThumbPath(String imgThumbPath) {
		this.imgThumbPath = imgThumbPath;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getAlarmDate() {
		return alarmDate;
	}

	public void setAlarmDate(String alarmDate) {
		this.alarmDate = alarmDate;
	}

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * page and size are Strings starting as "", not numbers.
	 */
	private String page = "";
	private String size = "";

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

	public RalberexUser getRalberexUser() {
		return ralberexUser;
	}

	public void setRalberexUser(RalberexUser ralberexUser) {
		this.ralberexUser = ralberexUser;
	}

	/**
	 * audioProgress and playstate are plain ints starting at 0; no code here ties them to maxTime
	 * or limits their range.
	 */
	private int audioProgress = 0;

	public int getAudioProgress() {
		return audioProgress;
	}

	public void setAudioProgress(int audioProgress) {
		this.audioProgress = audioProgress;
	}

	private int playstate = 0;

	public int getPlaystate() {
		return playstate;
	}

	public void setPlaystate(int playstate) {
		this.playstate = playstate;
	}

	public int getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	/**
	 * modifiedType starts as "" and modifiedCount as 0; neither is set by the constructor.
	 */
	public void setModifiedType(String modifiedType) {
		this.modifiedType = modifiedType;
	}

	public String getModifiedType() {
		return this.modifiedType;
	}

}
