/*
 * Passes user profile data and app events to the QuadaVan SDK instance. Profile methods pack
 * values into a Bundle for setUserInfoBundle, and event methods fill a HashMap keyed by
 * BkRalberexConstants for createEvent under an event name. Each method looks up the shared
 * instance through QuadaVan.getBKInstance() and skips the SDK call when it is null, so calls made
 * before the SDK exists are dropped silently.
 */
package com.ralberex.bk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.utils.RalberexAlarmUtils;

import java.util.HashMap;

public class BKRalberexUserInfo {

	/**
	 * bUDDY_GENDER and bUDDY_DOB must not be null, since methods are called on them without a
	 * check.
	 */
	public static void setUserInfo(Context context, String appUID,
			String bUDDY_DOB, String bUDDY_NAME, String bUDDY_EMAIL,
			String bUDDY_GENDER, String accountType, String buddyCountry,
			String buddyCity, String buddyTimezone, String appId, int loginType) {
		Bundle userInfo = new Bundle();
		// loginType chooses the key for appId: 1 facebook, 2 googleplus, 3 twitter; any other
		// value stores no appId.
		switch (loginType) {
		case 1:
			userInfo.putString("facebook", appId);
			break;
		case 2:
			userInfo.putString("googleplus", appId);
			break;
		case 3:
			userInfo.putString("twitter", appId);
			break;

		default:
			break;
		}
		userInfo.putString("appuid", appUID);
		userInfo.putString("email", bUDDY_EMAIL);
		// Matching ignores case; any other value, empty included, leaves the gender key out.
		if (bUDDY_GENDER.equalsIgnoreCase("female")) {
			userInfo.putInt("gender", BkRalberexConstants.GENDER_FEMALE);
		} else if (bUDDY_GENDER.equalsIgnoreCase("male")) {
			userInfo.putInt("gender", BkRalberexConstants.GENDER_MALE);
		}

		// The date is read as day/month/year, so "12/05/1990" gives day 12, month 5, year 1990.
		// Only the ends are trimmed, so "12 / 05 / 1990" fails on the day part. split drops
		// trailing empty parts, so "12/05/" has two parts and stores no date; an empty part such
		// as the day in "/05/1990" is just skipped.
		String[] dateString = (bUDDY_DOB.trim()).split("/");
		try {
			if (dateString != null) {
				if (dateString.length > 2) {
					if (!TextUtils.isEmpty(dateString[0]))
						userInfo.putInt("day", Integer.parseInt(dateString[0]));
					if (!TextUtils.isEmpty(dateString[1]))
						userInfo.putInt("month",
								Integer.parseInt(dateString[1]));
					if (!TextUtils.isEmpty(dateString[2]))
						userInfo.putInt("year",
								Integer.parseInt(dateString[2]));
				}

			}
		} catch (NumberFormatException e) {
			// Parsing stops at the first non-numeric part: "12/ab/1990" keeps day 12 but loses
			// month and year, and the upload still goes ahead.
			e.printStackTrace();
		}
		userInfo.putString("firstName", bUDDY_NAME);
		// Country, account type, city and timezone travel as one serializable map under the others
		// key, not as top-level bundle entries.
		HashMap<String, Object> others = new HashMap<String, Object>();
		others.put("Country", buddyCountry);
		others.put("Account_Type", accountType);
		others.put("City", buddyCity);
		others.put("Timezone", buddyTimezone);

		userInfo.putSerializable("others", others);

		if (QuadaVan.getBKInstance() != null) {
			QuadaVan.getBKInstance().setUserInfoBundle(userInfo,
					new BKUserInfoCallback() {

						// Returns a boolean flag indicating whether userInfo
						// upload has completed or not.
						@Override
						public void onUserInfoUploaded(boolean status) {
							// Only success is logged; a failed upload is neither reported nor
							// retried.
							if (status) {
								BKUtilLogger.showErrorLog("bk_test",
										"userInfo======= uploaded");
							}
						}
					});
		}
	}

	/**
	 * Uploads a bundle holding only appuid through the same path as setUserInfo, with no profile,
	 * date or others entries.
	 */
	public static void clearUserOnBk(String appUID) {
		Bundle userInfo = new Bundle();
		userInfo.putString("appuid", appUID);
		if (QuadaVan.getBKInstance() != null) {
			QuadaVan.getBKInstance().setUserInfoBundle(userInfo,
					new BKUserInfoCallback() {

						// Returns a boolean flag indicating whether userInfo
						// upload has completed or not.
						@Override
						public void onUserInfoUploaded(boolean status) {
							if (status) {
								BKUtilLogger.showErrorLog("bk_test",
										"userInfo======= uploaded");
							}
						}
					});
		}
	}

	public static void createJoinEvent(String type, String creatorId,
			String ralberexCreatedDate, String ralberexID, String ralberexName,
			String ralberexTime, String ralberexType, String noDays,
			String ralberexFilter, String description, String ralberexPrivacy,
			String buddiesType, String buddyType, Context context) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(BkRalberexConstants.CONTENT_TYPE, type);
		data.put(BkRalberexConstants.CreatorId, creatorId);
		// Both dates pass through getCompleteDate with the device's current 24-hour setting.
		data.put(BkRalberexConstants.RalberexCreatedDate, RalberexAlarmUtils.getCompleteDate(ralberexCreatedDate, DateFormat.is24HourFormat(context)));
		data.put(BkRalberexConstants.RALBEREX_ID, ralberexID);
		data.put(BkRalberexConstants.RALBEREX_NAME, ralberexName);
		data.put(BkRalberexConstants.RALBEREX_TIME, RalberexAlarmUtils.getCompleteDate(ralberexTime, DateFormat.is24HourFormat(context)));
		data.put(BkRalberexConstants.RALBEREX_TYPE, ralberexType);
		data.put(BkRalberexConstants.RalberexWhenFilter, noDays);
		data.put(BkRalberexConstants.RalberexWithFilter, ralberexFilter);
		data.put(BkRalberexConstants.DESCRIPTION, description);
		data.put(BkRalberexConstants.PRIVACY, ralberexPrivacy);
		// buddiesType goes under RalberexLeaveFrom only when buddyType is exactly Leave_Ralberex;
		// any other value, null included since equals is called on the constant, puts it under
		// RalberexJoinType. buddyType also names the event.
		if (BkRalberexConstants.RALBEREX_LEAVe.equals(buddyType)) {
			data.put(BkRalberexConstants.RalberexLeaveFrom, buddiesType);
		} else {
			data.put(BkRalberexConstants.RalberexJoinType, buddiesType);
		}

		String mEventID = null;
		if (QuadaVan.getBKInstance() != null) {
			mEventID = QuadaVan.getBKInstance().createEvent(buddyType,
					data, false);
			BKUtilLogger.showErrorLog("bk_test", mEventID + data.toString());
		}
	}

	public static void createInviteByEvent(String by, String action,
			String completeType) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(BkRalberexConstants.INVITE_BY, by);
		// The count is always the Integer 1, not a string; the event itself is named by
		// completeType.
		data.put(BkRalberexConstants.BUDDY_COUNT, 1);
		data.put(BkRalberexConstants.ACTION, action);

		String mEventID = null;
		if (QuadaVan.getBKInstance() != null) {
			mEventID = QuadaVan.getBKInstance().createEvent(completeType,
					data, false);
			BKUtilLogger.showErrorLog("bk_test", mEventID + data.toString());
		}

	}

	public static void createGroupChatEvent(String type, String senderId,
			String senderGender, String senderName, String cukuuId) {
		HashMap<String, Object> shoot = new HashMap<String, Object>();
		shoot.put(BkRalberexConstants.CHAT_TYPE, type);
		shoot.put(BkRalberexConstants.SENDER_ID, senderId);
		shoot.put(BkRalberexConstants.SENDER_GENDER, senderGender);
		shoot.put(BkRalberexConstants.SENDER_NAME, senderName);
		// The only key that sets a group chat apart from createChatEvent; both use the fixed event
		// name Chat.
		shoot.put(BkRalberexConstants.RALBEREX_ID, cukuuId);
		String mEventID = null;
		if (QuadaVan.getBKInstance() != null) {
			mEventID = QuadaVan.getBKInstance().createEvent(
					BkRalberexConstants.CHAT, shoot, false);
			BKUtilLogger.showErrorLog("bk_test", mEventID + shoot.toString());
		}

	}

	public static void createChatEvent(String type, String senderId,
			String senderGender, String senderName) {
		HashMap<String, Object> shoot = new HashMap<String, Object>();
		shoot.put(BkRalberexConstants.CHAT_TYPE, type);
		shoot.put(BkRalberexConstants.SENDER_ID, senderId);
		shoot.put(BkRalberexConstants.SENDER_GENDER, senderGender);
		shoot.put(BkRalberexConstants.SENDER_NAME, senderName);
		String mEventID = null;
		if (QuadaVan.getBKInstance() != null) {
			mEventID = QuadaVan.getBKInstance().createEvent(
					BkRalberexConstants.CHAT, shoot, false);
			BKUtilLogger.showErrorLog("bk_test", mEventID + shoot.toString());
		}

	}

	public static void sendPushToBK(Context context, Bundle data) {
		QuadaVan bkInstance = QuadaVan.getBKInstance();
		if (bkInstance != null) {
			bkInstance.handlePushNotification(context, data);
		}
	}
}
