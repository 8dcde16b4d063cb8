/*
 * Data holder for one asset record; every field is a String exactly as set by the caller, and the
 * class parses or checks none of them.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;

/**
 * A server asset: ringtone, doodle, wink or carousel image (type open/closed or inside/outside).
 */
public class AssetData implements Serializable {

	/**
	 * Fixed so serialized assets stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String parentId;
	private String name;
	private String category;
	private String filepath;
	/**
	 * A String rather than a boolean; its values are whatever the caller stores.
	 */
	private String isdefault;
	private String status;
	private String subCategory;
	private String typeOpen;
	private String assetLevelId;
	private String assetAchievementId;
	private String advertiseUrl;
	private String otherUserId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public String getTypeOpen() {
		return typeOpen;
	}

	public void setTypeOpen(String typeOpen) {
		this.typeOpen = typeOpen;
	}

	public String getAssetLevelId() {
		return assetLevelId;
	}

	public void setAssetLevelId(String assetLevelId) {
		this.assetLevelId = assetLevelId;
	}

	public String getAssetAchievementId() {
		return assetAchievementId;
	}

	public void setAssetAchievementId(String assetAchievementId) {
		this.assetAchievementId = assetAchievementId;
	}

	public String getAdvertiseUrl() {
		return advertiseUrl;
	}

	public void setAdvertiseUrl(String advertiseUrl) {
		this.advertiseUrl = advertiseUrl;
	}

	public String getOtherUserId() {
		return otherUserId;
	}

	public void setOtherUserId(String otherUserId) {
		this.otherUserId = otherUserId;
	}
}
