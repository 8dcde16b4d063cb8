/*
 * Picker entry for a contact: id, name and number kept as Strings, and a selected flag that starts
 * false and changes only through setSelected.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;

/**
 * A phone contact that can be picked for an invite.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Kept as the String given, with no formatting or check.
	 */
	private String number;
	private boolean selected;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
