/*
 * Data holder for one alarm comment: server fields kept as Strings, int fields for audio playback,
 * and a byte array for a video frame. Being Serializable, it writes the byte array along with the
 * rest.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;

/**
 * A comment on an alarm (text, image, audio, wink or video) with its author and audio play state.
 */
public class Comment implements Serializable {

	/**
	 * Fixed so serialized comments stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String commentId;
	private String userId;
	private String alarmId;
	private String name;
	private String description;
	/**
	 * Stored as the String given; nothing here parses it as a date.
	 */
	private String createdDate;
	private String gender;
	private String specialProfile;
	private String isShybird;
	private String thumbPath;
	private String thumbnailPath;
	private String mediaPath;
	private String type;
	private String assetId;
	/**
	 * A String, not a number; a caller must parse it before doing arithmetic.
	 */
	private String count;
	/**
	 * Each of these ints is 0 until set, and none is range-checked here.
	 */
	private int playstate;
	private int audioProgress;
	private int maxTime;
	/**
	 * Unlike an Android Bitmap, a byte array serializes with the object; setVideoImageBitmap keeps
	 * the array it is given, not a copy.
	 */
	private byte[] videoImageBitmap;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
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

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSpecialProfile() {
		return specialProfile;
	}

	public void setSpecialProfile(String specialProfile) {
		this.specialProfile = specialProfile;
	}

	public String getIsShybird() {
		return isShybird;
	}

	public void setIsShybird(String isShybird) {
		this.isShybird = isShybird;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getPlaystate() {
		return playstate;
	}

	public void setPlaystate(int playstate) {
		this.playstate = playstate;
	}

	public int getAudioProgress() {
		return audioProgress;
	}

	public void setAudioProgress(int audioProgress) {
		this.audioProgress = audioProgress;
	}

	public int getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	public void setVideoImageBitmap(byte[] videoImageBitmap) {
		this.videoImageBitmap = videoImageBitmap;
	}
}
