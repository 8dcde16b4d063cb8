package com.quadavan.activity.ads;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;

import java.util.HashMap;

/**
 * Helper class which will allow us to create event for the app
 * 
 */
public class AdEventTracker {

	/**
	 * Stays null if getBKInstance() returns null, and then no events are created or closed.
	 */
	private QuadaVan quadaVan = null;
	private String eventID = "";

	public AdEventTracker() {
		quadaVan = QuadaVan.getBKInstance();
	}

	/**
	 * Creates an activity event of the given subtype and returns the id of
	 * the last created event.
	 */
	public String createEvent(int type,
                              HashMap<String, Object> params, boolean
			saveForLater) {
		// Without an instance, no event is created and the id from the last successful call is
		// returned again, or "" if there was none.
		if (quadaVan != null) {
			eventID = QuadaVanCore.createNamelessEvent(
					BKProperties.BKEventType.BK_EVENT_ACTIVITY,
					type, params, saveForLater);
		}
		return eventID;
	}

	/**
	 * Closes the event with the given id.
	 */
	public void closeAdEvent(String eventId) {
		// Does nothing when no instance was obtained.
		if (quadaVan != null) {
			quadaVan.closeEvent(eventId);
		}
	}
}
