/*
 * Serializable record for a wink: a name, a file path, a file URL, an integer ID and an optional
 * bitmap.
 */
package com.ralberex.model.pojo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Wink implements Serializable {

	private static final long serialVersionUID = 1L;

	private String doodleName = null;
	private String filePath = null;
	private String fileUrl = null;
	private Bitmap winkBitmap = null;

	/**
	 * The wink ID and name are kept in fields named doodleId and doodleName; getWinkId and
	 * setWinkId read and write doodleId.
	 */
	public int getWinkId() {
		return doodleId;
	}

	public void setWinkId(int doodleId) {
		this.doodleId = doodleId;
	}

	/**
	 * Starts at -1 until setWinkId is called.
	 */
	private int doodleId = -1;

	public String getWinkName() {
		return doodleName;
	}

	public void setWinkName(String doodleName) {
		this.doodleName = doodleName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public Bitmap getWinkBitmap() {
		return winkBitmap;
	}

	public void setWinkBitmap(Bitmap winkBitmap) {
		this.winkBitmap = winkBitmap;
	}

}
