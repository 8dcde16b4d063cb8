package com.quadavan.activity.ads;

/**
 * Interface declaring ad related constant values.
 * 
 */
public interface AdConstants{

	/**
	 * getValue() is what the ad events carry under "mediaType", so the numbers, not the
	 * declaration order, reach the events.
	 */
	enum MediaType{
		
		MEDIA_TYPE_IMAGE(0),	// ad base content is an image
		MEDIA_TYPE_VIDEO(1);	// ad base content is a video
		
		private final int value;
		MediaType(final int value){this.value = value; }
		public int getValue(){ return this.value; }
	}
	
	/**
	 * getValue() is sent as the "reT" event parameter, so keep each number fixed when reordering
	 * or adding constants.
	 */
	enum AdActionType {
		
		AD_ACTION_UNKNOWN(0),			// Unknown action type.
		AD_ACTION_WEB(1),				// Action type is URL.
		AD_ACTION_TEL(2),				// Action type is telephone number
		AD_ACTION_PLAY_STORE_URL(3),	// Action type is Google play URL.
		AD_ACTION_EMAIL(4),				// Action type is email
		AD_ACTION_NONE(5);
		
		private final int value;
		AdActionType(final int value){this.value = value; }
		public int getValue(){ return this.value; }
	}
}
