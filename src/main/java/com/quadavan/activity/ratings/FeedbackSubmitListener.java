package com.quadavan.activity.ratings;

/**
 * Told when the user submits the feedback page of a rating.
 */
public interface FeedbackSubmitListener {
	/**
	 * Carries no arguments, so the feedback text is not passed to the listener.
	 */
	void onSubmit();
}
