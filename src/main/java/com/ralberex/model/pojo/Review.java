/*
 * Pairs a review's id, text and creation date with the RalberexUser who wrote it, plus an expanded
 * flag stored alongside the data. Serializing a review also serializes the nested user, whose
 * bitmap is dropped because that field is transient.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;

/**
 * A review written on a special profile, with its reviewer.
 */
public class Review implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reviewId;
	private String reviewText;
	private String createdDate;
	private RalberexUser ralberexUser;
	/**
	 * Defaults to false and is serialized with the rest of the review.
	 */
	private boolean expanded;

	public String getReviewId() {
		return reviewId;
	}

	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}

	public String getReviewText() {
		return reviewText;
	}

	public void setReviewText(String reviewText) {
		this.reviewText = reviewText;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public RalberexUser getRalberexUser() {
		return ralberexUser;
	}

	public void setRalberexUser(RalberexUser ralberexUser) {
		this.ralberexUser = ralberexUser;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
