package com.ralberex;

import android.os.Environment;

import java.io.File;

/**
 * App-wide constants: dialog button titles, media folders, menu icons, event names and form keys.
 */
public interface RalberexConstants {

	String[] OK = { "OK", "Cancel" };
	String[] YES = { "Yes", "No" };
	String[] SHARE = { "Copy", "Share" };

	/**
	 * This is resolved once, when the interface is first loaded. Every media folder below sits
	 * under this root, and none of them is created here.
	 */
	File RALBEREX_DIRCTORY = new File(Environment.getExternalStorageDirectory(), "Ralberex");
	File RALBEREX_IMAGE_SENT_DIRECTORY = new File(RALBEREX_DIRCTORY, "Images/Sent");
	File RALBEREX_IMAGE_RECEIVED_DIRECTORY = new File(RALBEREX_DIRCTORY, "Images/Received");
	File RALBEREX_AUDIO_SENT_DIRECTORY = new File(RALBEREX_DIRCTORY, "Audio/Sent");
	File RALBEREX_AUDIO_RECEIVED_DIRECTORY = new File(RALBEREX_DIRCTORY, "Audio/Received");
	File RALBEREX_VIDEO_SENT_DIRECTORY = new File(RALBEREX_DIRCTORY, "Video/Sent");
	File RALBEREX_VIDEO_RECEIVED_DIRECTORY = new File(RALBEREX_DIRCTORY, "Video/Received");
	File RALBEREX_VIDEO_THUMB_SENT_DIRECTORY = new File(RALBEREX_DIRCTORY, "Video/Thumbs/Sent");
	File RALBEREX_VIDEO_THUMB_RECEIVED_DIRECTORY = new File(RALBEREX_DIRCTORY, "Video/Thumbs/Received");
	File RALBEREX_WINK_DIRECTORY = new File(RALBEREX_DIRCTORY, "Winks");

	/** Home list: solo, social, special. */
	int[] ALARM_IMAGES = { R.drawable.solo_alarm_list, R.drawable.social_alarm_list, R.drawable.special_alarm_list };

	/** Settings: logout, privacy, my settings, help center. */
	int[] USER_SETTINGS_IMAGE_DESCS = { R.drawable.settings_logout, R.drawable.privacy_ralberex, R.drawable.account_profile_small,
			R.drawable.settings_help };
	/** Settings of a special account: logout, notifications, privacy, my settings, help center. */
	int[] USER_SPECIAL_SETTINGS_IMAGE_DESCS = { R.drawable.settings_logout, R.drawable.iconnotifi, R.drawable.privacy_ralberex,
			R.drawable.account_profile_small, R.drawable.settings_help };
	/** My settings: account, Ralberex settings. */
	int[] MY_SETTINGS_IMAGE_DESCS = { R.drawable.account_profile_small, R.drawable.settings_ralberex };
	/**
	 * These are the same icons as MY_SETTINGS_IMAGE_DESCS with the dark variant of the second.
	 * Both arrays must keep the same length and order.
	 */
	int[] MY_SETTINGS_IMAGE_DESCS_BLACK = { R.drawable.account_profile_small, R.drawable.settings_ralberex_black };
	/** Rankings: worldwide, buddies, snoozers. */
	int[] SETTINGS_RANKING_IMAGE_DESCS = { R.drawable.worldwide_blue, R.drawable.buddies, R.drawable.rankings_profile_small };
	/**
	 * These are the same icons as SETTINGS_RANKING_IMAGE_DESCS with the dark buddies icon. Both
	 * arrays must keep the same length and order.
	 */
	int[] SETTINGS_RANKING_IMAGE_DESCS_BLACK = { R.drawable.worldwide_blue, R.drawable.buddies_black,
			R.drawable.rankings_profile_small };
	/** Own profile: buddies, rankings, achievements. */
	int[] USER_PROFILE_IMAGES_DESCS = { R.drawable.buddies, R.drawable.rankings_profile_small, R.drawable.achievements };
	/** Own special profile: reviews, buddies, rankings, achievements. */
	int[] SPL_USER_PROFILE_IMAGES_DESCS = { R.drawable.comment, R.drawable.buddies, R.drawable.rankings_profile_small,
			R.drawable.achievements };
	/** Other profile: next alarms, buddies, achievements. */
	int[] OTHER_PROFILE_IMAGES_DESCS = { R.drawable.social_alarm_list, R.drawable.buddies, R.drawable.achievements };
	/** Other special profile: next alarms, reviews, buddies, achievements. */
	int[] SPL_OTHER_PROFILE_IMAGES_DESCS = { R.drawable.social_alarm_list, R.drawable.comment, R.drawable.buddies,
			R.drawable.achievements };
	/** The official Ralberex account: next alarms, reviews, buddies. */
	int[] RALBEREX_USER_PROFILE_IMAGES_DESCS = { R.drawable.social_alarm_list, R.drawable.comment, R.drawable.buddies };

	/** Analytics event names. */
	interface IBKEConstants {
		String MY_HISTORY = "My_History";
		String ALARM_JOINED = "Alarm_Joined";
	}

	/** Form keys of user/updateAppSettings.json. */
	interface IUpdateByKey {
		/**
		 * This must match the form key the server reads on user/updateAppSettings.json.
		 */
		String GAME_MODE = "game_mode";
	}
}
