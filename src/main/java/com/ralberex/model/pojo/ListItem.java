/*
 * Node for a nested, expandable list: each item carries a title, text, an image value and flags,
 * and it holds its own child items plus a separate list of users.
 */
package com.ralberex.model.pojo;

import java.util.ArrayList;

public class ListItem {
	private String title;
	/**
	 * description is read and written through getalarmType and setalarmType, and title through
	 * getName and setName; no accessor uses these field names.
	 */
	private String description;
	/**
	 * isNeeded defaults to true and isProgressRequired to false, so a new item counts as needed,
	 * with no progress required, until told otherwise.
	 */
	private boolean isNeeded = true;
	private int image;
	private boolean isExpanded;
	/**
	 * Both child lists start empty rather than null; the setters replace the list references held
	 * here.
	 */
	private ArrayList<ListItem> childItems = new ArrayList<ListItem>();
	private ArrayList<RalberexUser> subchildItems = new ArrayList<RalberexUser>();
	private boolean isProgressRequired = false;

	public String getName() {
		return title;
	}

	public boolean isNeeded() {
		return isNeeded;
	}

	public void setNeeded(boolean isNeeded) {
		this.isNeeded = isNeeded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isExpanded() {
		return this.isExpanded;
	}

	public void setName(String name) {
		this.title = name;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getalarmType() {
		return description;
	}

	public void setalarmType(String number) {
		this.description = number;
	}

	public void setChildItems(ArrayList<ListItem> childItems) {
		this.childItems = childItems;
	}

	public ArrayList<ListItem> getChildItems() {
		return childItems;
	}

	public ArrayList<RalberexUser> getSubchildItems() {
		return subchildItems;
	}

	public void setSubchildItems(ArrayList<RalberexUser> subchildItems) {
		this.subchildItems = subchildItems;
	}

	public boolean isProgressRequired() {
		return isProgressRequired;
	}

	public void setProgressRequired(boolean isProgressRequired) {
		this.isProgressRequired = isProgressRequired;
	}
}
