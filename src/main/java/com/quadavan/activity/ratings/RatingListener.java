package com.quadavan.activity.ratings;

/**
 * Told when the user submits a rating.
 */
public interface RatingListener {
	/**
	 * Carries no value, so the chosen rating is not passed to the listener.
	 */
	void onRatingChanged();
}
