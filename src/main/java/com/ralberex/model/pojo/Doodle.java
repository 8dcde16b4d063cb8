/*
 * Serializable record naming a doodle and the file path holding it, plus three integer IDs.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;

public class Doodle implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Name and path start as null, so their getters return null until they are set.
	 */
	private String doodleName = null;
	private String filePath = null;

	public int getDoodleID() {
		return doodleId;
	}

	public void setDoodleID(int doodleId) {
		this.doodleId = doodleId;
	}

	public int getActiveDoodleID() {
		return activeDoodleID;
	}

	public void setActiveDoodleID(int activeDoodleID) {
		this.activeDoodleID = activeDoodleID;
	}

	public int getInActiveDoodleID() {
		return inActiveDoodleID;
	}

	public void setInActiveDoodleID(int inActiveDoodleID) {
		this.inActiveDoodleID = inActiveDoodleID;
	}

	/**
	 * The doodle ID starts at -1 until setDoodleID is called, while activeDoodleID and
	 * inActiveDoodleID start at 0 like any unset int field.
	 */
	private int doodleId = -1;
	private int activeDoodleID;
	private int inActiveDoodleID;

	public String getDoodleName() {
		return doodleName;
	}

	public void setDoodleName(String doodleName) {
		this.doodleName = doodleName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
