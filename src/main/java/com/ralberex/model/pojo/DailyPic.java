/*
 * Holds one posted picture with its IDs, image paths, caption, creation date, poster, boost count
 * and attached comments. It is Serializable so the whole object can be passed along, while the
 * decoded image is kept out of serialisation.
 */
package com.ralberex.model.pojo;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class DailyPic implements Serializable {
	/**
	 * isUserLiked is stored as a String, not a boolean, and is passed through unchanged.
	 */
	private String picId, picUserId, picPath, isUserLiked;
	private String picThumbPath;
	private String description;
	private String createdDate;
	private String postedBy;
	/**
	 * Marked transient, so Java serialisation skips it and a deserialised copy has a null bitmap
	 * until setBitmap is called again.
	 */
	private transient Bitmap bitmap;
	/**
	 * Starts as an empty list, so getPicComments does not return null for a new object;
	 * setPicComments replaces the reference, and passing null makes the getter return null.
	 */
	private ArrayList<Comment> picComments = new ArrayList<Comment>();

	private int boostCount;

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public void setPicUserId(String picUserId) {
		this.picUserId = picUserId;
	}

	public String getPicUserId() {
		return picUserId;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setIsUserLiked(String isUserLiked) {
		this.isUserLiked = isUserLiked;
	}

	public String getIsUserLiked() {
		return isUserLiked;
	}

	public void setPostedBy(String postedBy) {
		this.postedBy = postedBy;
	}

	public void setBoostCount(int boostCount) {
		this.boostCount = boostCount;
	}

	public int getBoostCount() {
		return boostCount;
	}

	public String getPostedBy() {
		return postedBy;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicThumbPath(String picThumbPath) {
		this.picThumbPath = picThumbPath;
	}

	public String getPicThumbPath() {
		return picThumbPath;
	}

	@Override
	public String toString() {
		return "DailyPics [picId=" + picId + ", picThumbPath=" + picThumbPath
				+ ", description=" + description + ", createdDate="
				+ createdDate + ", bitmap=" + bitmap + "]";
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

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setPicComments(ArrayList<Comment> picComments) {
		this.picComments = picComments;
	}

	public ArrayList<Comment> getPicComments() {
		return picComments;
	}

}
