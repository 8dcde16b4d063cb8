/*
 * Describes one ringtone by numeric id, name, category and file path. It also carries mutable
 * playback fields (state, progress, maximum time), which are stored and serialized together with
 * that metadata.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;

/**
 * A ringtone asset stored on the device, with its play state in the ringtone list.
 */
public class Ringtone implements Serializable {

	private static final long serialVersionUID = 1L;

	private int rigntoneId;
	private String name;
	private String category;
	private String filePath;
	/**
	 * duration is a long while audioProgress and maxTime are ints; no unit is fixed here, so
	 * callers must agree on one when comparing them.
	 */
	private long duration;
	/**
	 * A bare int that defaults to zero; this class defines no named values for it.
	 */
	private int playState;
	private int audioProgress;
	private int maxTime;

	public int getRigntoneId() {
		return rigntoneId;
	}

	public void setRigntoneId(int rigntoneId) {
		this.rigntoneId = rigntoneId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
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
}
