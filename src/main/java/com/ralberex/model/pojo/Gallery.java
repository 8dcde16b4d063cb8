/*
 * Pairs an image path with a selection flag that starts false; isSlected and setIsSlected read and
 * write that same field.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;

/**
 * A gallery file with its selection state.
 */
public class Gallery implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;
	private boolean slected;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSlected() {
		return slected;
	}

	public void setIsSlected(boolean slected) {
		this.slected = slected;
	}
}
