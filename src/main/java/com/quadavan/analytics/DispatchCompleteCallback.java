package com.quadavan.analytics;

/**
 * Callback invoked when an event dispatch has completed.
 */
public interface DispatchCompleteCallback {

	/**
	 * SessionEventTracker uses this to clear the paused flag and restart its timer.
	 */
	public void onDispatchComplete();

}
