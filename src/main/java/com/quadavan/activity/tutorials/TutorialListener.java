/*
 * Callback pair signalled when a tutorial starts and when it ends.
 */
package com.quadavan.activity.tutorials;

public interface TutorialListener {
	void onTutorialStart();

	void onTutorialEnd();

}
