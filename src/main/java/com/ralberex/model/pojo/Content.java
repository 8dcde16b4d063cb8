/*
 * Data holder for a text page: category id, name and description kept as Strings, none of them
 * checked or parsed.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;

/**
 * A static text page from the server (terms, FAQ entry).
 */
public class Content implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoryId;
	private String name;
	private String description;

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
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
}
