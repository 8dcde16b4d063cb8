/*
 * Sends POST requests for notification, buzz, buddy-request and user-update endpoints, and turns
 * the JSON replies into RalberexNotification lists for an IServiceCallBack. Each request method
 * builds name/value pairs and posts them through the cloudAdapter inherited from RalberexServices.
 * Its JSONCallback passes a non-null reply to a parser; on a null reply it reports the transport
 * error byte with a null payload. The parsers report byte 100 with the list when "status" is
 * "success", and 101 with a message otherwise. Nested alarm objects go through parseAlarmResponse,
 * which also stores each alarm id in shared preferences.
 */
package com.ralberex.model.services;

import android.content.Context;

import com.ralberex.model.CloudAdapter;
import com.ralberex.model.pojo.Comment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexNotification;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationServices extends RalberexServices {

	/**
	 * Held so that every postData call and the SharedPreferencesUtils write in parseAlarmResponse
	 * can use the caller's Context.
	 */
	private Context context = null;

	public NotificationServices(Context context) {
		super(context);
		this.context = context;

	}

	/**
	 * This method is used to get user notifiactions
	 * @param userId
	 * @param page
	 * @param size
	 * @param callBack
	 */
	public void getUserNotifications(String userId, String loadType, String page, String size,
			String latestNotificationId, final IServiceCallBack callBack) {
		// Five parameters are always sent, including load_type and notification_id, even though
		// the endpoint below does not depend on loadType.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id",userId));
		params.add(new BasicNameValuePair("load_type",loadType));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("size",size));
		params.add(new BasicNameValuePair("notification_id",latestNotificationId));

		String URL;
		// Only a default branch exists, so every loadType posts to notification/me.json. Because
		// this is a switch on a String, a null loadType throws NullPointerException before any
		// request is made.
		switch (loadType){
			default:
				URL = "https://api.wakeapp.example/app-v1.8/api/v1.8/notification/me.json";
		}
		// The reply is handled asynchronously by the anonymous JSONCallback, so this method
		// returns before the callback runs.
		cloudAdapter.postData(context, URL, params, new CloudAdapter.JSONCallback() {

			@Override
			public void getJsonData(byte error, JSONObject dataResult) {
				// A non-null reply is always parsed, whatever the error byte is. The parser then
				// chooses the 100 or 101 code from the reply's "status" field.
				if(dataResult!= null){
					parseNotificationResp(dataResult,error,callBack);
				}
				else{
					// With no reply body, the adapter's own error byte is forwarded unchanged and
					// the payload is null.
					if(callBack!=null){
						callBack.jobDone(error,null);
					}
				}
			}
		});
	}

	/**
	 * This method is used to get user group notifiactions
	 * @param userId
	 * @param page
	 * @param size
	 * @param callBack
	 */
	public void getUserGroupNotifications(String userId, String loadType, String page, String size,
										  String notifiedDate, String notifierId, final IServiceCallBack callBack) {
		// Unlike getUserNotifications, no load_type or notification_id is sent. Instead, loadType
		// only picks the endpoint, and notified_date is sent.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id",userId));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("size",size));
		params.add(new BasicNameValuePair("notified_date",notifiedDate));
		// Starts empty and is only replaced when loadType matches one of the six cases below. Any
		// other value leaves URL as "" when it reaches postData.
		String URL = "";
		switch (loadType) {
			case "buddy_request":
				URL="https://api.wakeapp.example/app-v1.8/api/v1.8/notification/buddyRequests.json";
				break;
			case "buddy_acceptance":
				URL="https://api.wakeapp.example/app-v1.8/api/v1.8/notification/buddyAccepts.json";
				break;
			case "now_buddy":
				URL="https://api.wakeapp.example/app-v1.8/api/v1.8/notification/nowBuddy.json";
				break;
			case "review_add":
				URL="https://api.wakeapp.example/app-v1.8/api/v1.8/notification/reviews.json";
				break;
			case "alarm_request":
				// notifier_id is added only for alarm_request, so the other five endpoints never
				// receive it even if notifierId is non-null.
				params.add(new BasicNameValuePair("notifier_id",notifierId));
				URL="https://api.wakeapp.example/app-v1.8/api/v1.8/notification/AlarmRequest.json";
				break;
			case "alarm_privacy":
				URL="https://api.wakeapp.example/app-v1.8/api/v1.8/notification/AlarmPrivacy.json";
				break;
		}

		// All six endpoints share one reply handler, parseNotificationResp, so they are expected
		// to return the same notificationDetails layout.
		cloudAdapter.postData(context, URL, params, new CloudAdapter.JSONCallback() {

			@Override
			public void getJsonData(byte error, JSONObject dataResult) {
				if(dataResult!= null){
					parseNotificationResp(dataResult,error,callBack);
				}
				else{
					if(callBack!=null){
						callBack.jobDone(error,null);
					}
				}
			}
		});
	}
	/**
	 * This method is used to get user requests
	 * @param userId
	 * @param page
	 * @param size
	 * @param callBack
	 */
	public void getUserBuddyRequests(String userId, String page, String size, final IServiceCallBack callBack) {
		// Posts to the same notification/me.json endpoint as getUserNotifications, but with only
		// user_id, page and size.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id",userId));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("size",size));
		cloudAdapter.postData(context, "https://api.wakeapp.example/app-v1.8/api/v1.8/notification/me.json", params, new CloudAdapter.JSONCallback() {

			@Override
			public void getJsonData(byte error, JSONObject dataResult) {
				if(dataResult!= null){
					// parseRequestResp is used instead of parseNotificationResp. It reads each
					// entry as one flat user record rather than nested notifier arrays.
					parseRequestResp(dataResult,error,callBack);
				}
				else{
					if(callBack!=null){
						callBack.jobDone(error,null);
					}
				}
			}
		});
	}

	/**
	 * This methos is used to get user buzz
	 * @param userId
	 * @param page
	 * @param size
	 * @param callBack
	 */
	public void getUserBuzz(String userId, String loadType, String page, String size,
							String latestNotificationId, final IServiceCallBack callBack) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id",userId));
		params.add(new BasicNameValuePair("load_type",loadType));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("size",size));
		params.add(new BasicNameValuePair("notification_id",latestNotificationId));
		// Sends the same five parameters as getUserNotifications but to the buzzNotification
		// endpoint. The reply goes through the same notification parser.
		cloudAdapter.postData(context, "https://api.wakeapp.example/app-v1.8/api/v1.8/buzzNotification/me.json", params, new CloudAdapter.JSONCallback() {

			@Override
			public void getJsonData(byte error, JSONObject dataResult) {
				if(dataResult!= null){
					parseNotificationResp(dataResult,error,callBack);
				}
				else{
					if(callBack!=null){
						callBack.jobDone(error,null);
					}
				}
			}
		});
	}

	/**
	 * Builds one RalberexNotification per element of notificationDetails, each with a single
	 * RalberexUser read straight from the element's top-level fields. If "status" or
	 * "notificationDetails" is missing, the JSONException is only printed and the callback is
	 * never called.
	 */
	protected void  parseRequestResp(JSONObject jObj,byte error,IServiceCallBack callBack){
		String status;
		try {
			status = jObj.getString("status");
			String page="",size="";
			if(status.equalsIgnoreCase("success")){
				ArrayList<RalberexNotification> cukuuNotifications = new ArrayList<RalberexNotification>();
				// page and size are read only when the reply has a "page" key. Otherwise every
				// notification carries empty strings for both.
				if(jObj.has("page")){
					page = getValue(jObj, "page");
					size = getValue(jObj, "size");
				}
				JSONArray jsonArray = jObj.getJSONArray("notificationDetails");
				if(jsonArray!=null){
					for(int i=0;i<jsonArray.length();i++){
						RalberexNotification notification = new RalberexNotification();
						RalberexUser ralberexUser = new RalberexUser();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String notificationId = getValue(jsonObject,"notification_id");
						int  mutualBuddiesCount = getIntegerValue(jsonObject,"mutual_buddies_count");
						String userId = getValue(jsonObject,"user_id");
						String name = getValue(jsonObject, "name");
						String imgThumbPath = getValue(jsonObject, "image_thumb_path");
						String gender = getValue(jsonObject, "gender");
						ralberexUser.setSpecialProfile(getValue(jsonObject, "special_profile"));
						ralberexUser.setId(userId);
						ralberexUser.setName(name);
						ralberexUser.setIsShyBird(getValue(jsonObject, "is_shybird"));
						// An empty gender is replaced with "male", so setGender never receives "".
						// For example, "" becomes "male" and "female" stays as it is.
						if(gender.length() ==0){
							gender = "male";
						}
						ralberexUser.setGender(gender);
						ralberexUser.setImageThumbPath(imgThumbPath);
						notification.setMutBuddiesCnt(mutualBuddiesCount);
						notification.setNotificationId(notificationId);
						notification.setRalberexUser(ralberexUser);
						// The same page and size values are copied onto every notification in the
						// batch.
						notification.setPage(page);
						notification.setSize(size);
						cukuuNotifications.add(notification);
					}

				}
				if(callBack!=null){
					// 100 signals success with an ArrayList<RalberexNotification> payload. This
					// list is empty when notificationDetails has no elements.
					callBack.jobDone((byte) 100, cukuuNotifications);
				}

			}
			else{
				// On any status other than "success" (case-insensitive), the payload is the String
				// returned by parseFailureResponse, with code 101.
				String message = parseFailureResponse(jObj);
				if(callBack!=null){
					callBack.jobDone((byte) 101, message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method is used to parse json response after fetching the notification data
	 * @param jObj
	 * @param error
	 * @param callBack
	 */
	protected void  parseNotificationResp(JSONObject jObj,byte error,IServiceCallBack callBack){
		// Each notificationDetails element becomes a RalberexNotification. Its optional nested
		// blocks (notifier_info, buddy_info, alarm_info, comment_info, level_info,
		// chat_buddy_info) are each read only when present with the right JSON type. Unlike
		// parseRequestResp, any JSONException here is reported to the callback as 101 with the
		// exception message, so one malformed entry discards the whole batch.
		String status;
		// The full reply is written to the log before parsing, including on failure replies.
		LogUtils.errorMsg(jObj.toString());
		try {
			status = jObj.getString("status");
			String page="",size="";
			if(status.equalsIgnoreCase("success")){
				ArrayList<RalberexNotification> cukuuNotifications = new ArrayList<RalberexNotification>();
				if(jObj.has("page")){
					page = getValue(jObj,"page");
					size = getValue(jObj,"size");
				}
				JSONArray jsonArray = jObj.getJSONArray("notificationDetails");
				if(jsonArray!=null){
					for(int i=0;i<jsonArray.length();i++){
						RalberexNotification notification = new RalberexNotification();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String notificationId = getValue(jsonObject,"notification_id");
						String type = getValue(jsonObject, "type");
						int  mutualBuddiesCount = getIntegerValue(jsonObject,"mutual_buddies_count");
						int count = getIntegerValue(jsonObject,"count");
						String readStatus = getValue(jsonObject,"read_status");
						String notifiedDate = getValue(jsonObject,"notified_date");
						// These lists are recreated for each entry, so users, buddies and comments
						// never leak from one notification into the next.
						ArrayList<RalberexUser> buddies =new ArrayList<RalberexUser>();
						ArrayList<RalberexUser> ralberexUsers = new ArrayList<RalberexUser>();
						ArrayList<Comment> comment = new ArrayList<Comment>();
						RalberexAlarm ralberexAlarm = null;
						JSONArray notifierInfo;
						// optJSONArray returns null when the key is absent or not an array, so
						// getJSONArray on the next line cannot throw here.
						if(jsonObject.optJSONArray("notifier_info")!=null){
							notifierInfo = jsonObject.getJSONArray("notifier_info");
							if(notifierInfo!=null){
								for(int j=0;j<notifierInfo.length();j++){
									RalberexUser ralberexUser = new RalberexUser();
									JSONObject userObject = notifierInfo.getJSONObject(j);
									String userId = getValue(userObject, "user_id");
									String name = getValue(userObject, "name");
									String imgThumbPath = getValue(userObject, "image_thumb_path");
									String gender = getValue(userObject, "gender");
									ralberexUser.setSpecialProfile(getValue(userObject, "special_profile"));
									ralberexUser.setId(userId);
									ralberexUser.setName(name);
									ralberexUser.setIsShyBird(getValue(userObject, "is_shybird"));
									// Same default as in parseRequestResp: an empty gender becomes
									// "male".
									if(gender.length() ==0){
										gender = "male";
									}
									ralberexUser.setGender(gender);
									ralberexUser.setImageThumbPath(imgThumbPath);
									ralberexUsers.add(ralberexUser);
								}

							}
						}
						// buddy_info users go into the separate buddies list. Unlike
						// notifier_info, is_shybird is not read for them.
						if(jsonObject.optJSONArray("buddy_info")!=null){
							notifierInfo = jsonObject.getJSONArray("buddy_info");
							if(notifierInfo!=null){
								for(int j=0;j<notifierInfo.length();j++){
									RalberexUser ralberexUser = new RalberexUser();
									JSONObject userObject = notifierInfo.getJSONObject(j);
									String userId = getValue(userObject, "user_id");
									String name = getValue(userObject, "name");
									String gender = getValue(userObject, "gender");
									String imgThumbPath = getValue(userObject, "image_thumb_path");
									ralberexUser.setSpecialProfile(getValue(userObject, "special_profile"));
									ralberexUser.setId(userId);
									if(gender.length() ==0){
										gender = "male";
									}
									ralberexUser.setGender(gender);
									ralberexUser.setName(name);
									ralberexUser.setImageThumbPath(imgThumbPath);
									buddies.add(ralberexUser);
								}

							}
						}
						// Parsed before comment_info, so ralberexAlarm is already set when the
						// comment block decides whether to attach comments to it.
						if(jsonObject.optJSONObject("alarm_info")!=null){
							JSONObject alarmObject = jsonObject.getJSONObject("alarm_info");
							if(alarmObject!=null){
								ralberexAlarm= parseAlarmResponse(alarmObject);

							}

						}
						if(jsonObject.optJSONObject("comment_info")!=null){
							JSONObject commentObject = jsonObject.getJSONObject("comment_info");
							if(commentObject!=null){
								// Holds only the description and id. It goes into the list that is
								// attached to the alarm, not to the notification itself.
								Comment comment1=new Comment();
								String descrition=getValue(commentObject,"description");
								String commentid=getValue(commentObject,"comment_id");

								comment1.setCommentId(commentid);
								comment1.setDescription(descrition);
								comment.add(comment1);
							}
							// Comments are attached only when this entry also has an alarm_info
							// object. Without one, the comment list is built but not stored
							// anywhere.
							if(ralberexAlarm!=null){
								ralberexAlarm.setComments(comment);
							}
							// For media comment types, a second Comment carrying the media path,
							// user, alarm and comment ids is built and set on the notification.
							// For example, type "comment_image" gives Comment type "1", and
							// "comment_audio" gives "2".
							if(type.contentEquals("comment_audio")||type.contentEquals("comment_image")){
								Comment comment1=new Comment();
								comment1.setMediaPath(getValue(commentObject,"media_path"));
								comment1.setUserId(getValue(commentObject,"user_id"));
								comment1.setAlarmId(getValue(commentObject,"alarm_id"));
								comment1.setCommentId(getValue(commentObject,"comment_id"));
								if(type.contentEquals("comment_image")) {
									comment1.setType("1");
								}else if(type.contentEquals("comment_audio")){
									comment1.setType("2");
								}
								notification.setComment(comment1);
							}
						}
						// level_info supplies only an id and a name, which are stored directly on
						// the notification.
						if(jsonObject.optJSONObject("level_info")!=null){
							JSONObject levelObject = jsonObject.getJSONObject("level_info");
							if(levelObject != null){
								String id = getValue(levelObject, "id");
								String name = getValue(levelObject, "name");
								notification.setLevelId(id);
								notification.setLevelName(name);
							}
						}
						if(jsonObject.optJSONObject("chat_buddy_info")!=null){
							JSONObject chatInfoObject = jsonObject.getJSONObject("chat_buddy_info");
							String alarmDate = getValue(chatInfoObject,"alarm_date");
							notification.setAlarmDate(alarmDate);
							// Inside chat_buddy_info, "users" is required: getJSONArray throws
							// JSONException if it is missing, which fails the whole reply with
							// code 101.
							notifierInfo = chatInfoObject.getJSONArray("users");
							if(notifierInfo!=null){
								for(int j=0;j<notifierInfo.length();j++){
									RalberexUser ralberexUser = new RalberexUser();
									JSONObject userObject = notifierInfo.getJSONObject(j);
									String userId = getValue(userObject, "user_id");
									String name = getValue(userObject, "name");
									String imgThumbPath = getValue(userObject, "image_thumb_path");
									String gender = getValue(userObject, "gender");
									ralberexUser.setId(userId);
									ralberexUser.setName(name);
									if(gender.length() ==0){
										gender = "male";
									}
									ralberexUser.setGender(gender);
									ralberexUser.setImageThumbPath(imgThumbPath);
									// Chat users are appended to the same ralberexUsers list as
									// notifier_info users, so both blocks together form one user
									// list in that order.
									ralberexUsers.add(ralberexUser);
								}

							}
						}
						notification.setNotificationId(notificationId);
						notification.setMutBuddiesCnt(mutualBuddiesCount);
						notification.setType(type);
						notification.setNotifiedDate(notifiedDate);
						notification.setReadStatus(readStatus);
						// ralberexAlarm stays null when the entry has no alarm_info object.
						notification.setRalberexAlarm(ralberexAlarm);
						notification.setRalberexUsers(ralberexUsers);
						notification.setBuddiesInfo(buddies);
						notification.setCount(count);
						// As in parseRequestResp, page and size come from the top level of the
						// reply and are copied to each notification.
						notification.setPage(page);
						notification.setSize(size);
						cukuuNotifications.add(notification);
					}

				}
				if(callBack!=null){
					callBack.jobDone((byte) 100, cukuuNotifications);
				}

			}
			else{
				String message = parseFailureResponse(jObj);
				if(callBack!=null){
					callBack.jobDone((byte) 101, message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(callBack!=null){
				// The payload is the JSONException message, not a parsed failure message.
				callBack.jobDone((byte) 101, e.getMessage());
			}
		}

	}
	/**
	 * Posts a single key/value change for a user to the updateByKey endpoint. A non-null reply
	 * goes to the inherited parseMessagesResp; a null reply forwards the adapter's error byte with
	 * a null payload.
	 */
	public void updateByKey(String userId,String key,String value,final IServiceCallBack callBack) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id",userId));
		params.add(new BasicNameValuePair("key",key));
		params.add(new BasicNameValuePair("value",value));
		cloudAdapter.postData(context, "https://api.wakeapp.example/app-v1.8/api/v1.8/user/updateByKey.json", params, new CloudAdapter.JSONCallback() {

			@Override
			public void getJsonData(byte error, JSONObject dataResult) {
				if(dataResult!= null){
					parseMessagesResp(dataResult,callBack);
				}
				else{
					if(callBack!=null){
						callBack.jobDone(error,null);
					}
				}
			}
		});
	}

	/**
	 * Always returns a RalberexAlarm; when myalarmObject is null, a new alarm with no fields set
	 * is returned. Each call overwrites the "alarmId" shared preference, so after parsing a batch
	 * it holds the id of the last alarm parsed.
	 */
	public RalberexAlarm parseAlarmResponse(JSONObject myalarmObject){
		RalberexAlarm ralberexAlarm = new RalberexAlarm();
		if(myalarmObject!=null) {
			ArrayList<RalberexUser> groupUsersData = new ArrayList<RalberexUser>();

				String alarmId = getValue(myalarmObject, "alarm_id");
				SharedPreferencesUtils.writeString(context,"alarmId",alarmId);
				String category = getValue(myalarmObject, "category");
				String name = getValue(myalarmObject, "name");
				String description = getValue(myalarmObject, "description");
				String alarmDate = getValue(myalarmObject, "alarm_date");
				String nextAlarmDate = getValue(myalarmObject, "next_alarm_date");
				String frequency = getValue(myalarmObject, "frequency");
				String snoozeFrequency = getValue(myalarmObject, "snooze_frequency");
				String noOfPeople = getValue(myalarmObject, "no_of_people");
				String noPeopleJoined = getValue(myalarmObject, "no_of_people_joined");
				String privacy = getValue(myalarmObject, "privacy");
				String url = getValue(myalarmObject, "url");
				String thumbnailPath = getValue(myalarmObject, "thumbnail_path");
				String alarmStatus = getValue(myalarmObject, "user_status");
				String createdBy = getValue(myalarmObject, "created_by");
				String isRandom = getValue(myalarmObject, "is_surprise");
				String contentText = getValue(myalarmObject, "content_text");
				String contentType = getValue(myalarmObject, "content_type");
				String videoPath = getValue(myalarmObject, "video_path");
				String selectedDays = getValue(myalarmObject, "selected_days");
				StringBuilder days = new StringBuilder();
				// selected_days is a comma-separated list of integers, and each value is shifted
				// up by one. For example, "0,2,6" becomes "1,3,7" and a single "3" becomes "4". A
				// two-character value without a comma, such as "12", takes this branch and becomes
				// "13". An empty value yields "".
				if (selectedDays.length() > 1) {
					String[] selectedDaysAray = selectedDays.split(",");
					for (int selectedCount = 0; selectedCount < selectedDaysAray.length; selectedCount++) {
						// Integer.parseInt throws NumberFormatException on a non-numeric day. This
						// is not a JSONException, so it is not caught anywhere in this method.
						selectedDaysAray[selectedCount] = "" + (Integer.parseInt(selectedDaysAray[selectedCount]) + 1);
						days.append(selectedDaysAray[selectedCount]);
						if (selectedCount != selectedDaysAray.length - 1) {
							days.append(",");
						}
					}

				} else if (selectedDays.length() == 1) {
					days.append("" + (Integer.parseInt(selectedDays) + 1));
				}

				ralberexAlarm.setSelectedDays(days.toString());
				ralberexAlarm.setVideoPath(videoPath);
				ralberexAlarm.setIsRandom(isRandom);
				String timeZone = getValue(myalarmObject, "time_zone");
				String actualAlarm_date = getValue(myalarmObject, "actual_alarm_date");
				ralberexAlarm.setNextAlarmDate(nextAlarmDate);
				ralberexAlarm.setAlarmDate(alarmDate);
				ralberexAlarm.setAlarmId(alarmId);
				ralberexAlarm.setCategory(category);
				ralberexAlarm.setCreatedBy(createdBy);
				ralberexAlarm.setDescription(description);
				ralberexAlarm.setFrequency(frequency);
				ralberexAlarm.setName(name);
				ralberexAlarm.setNoOfPeople(noOfPeople);
				ralberexAlarm.setNoPeopleJoined(noPeopleJoined);
				ralberexAlarm.setPrivacy(privacy);
				ralberexAlarm.setSnoozeFrequency(snoozeFrequency);
				ralberexAlarm.setStatus(alarmStatus);
				ralberexAlarm.setThumbnailPath(thumbnailPath);
				ralberexAlarm.setUrl(url);
				ralberexAlarm.setContentText(contentText);
				ralberexAlarm.setContentType(contentType);
				try {
					// get("users") throws JSONException when the key is absent. That is caught
					// below, and the alarm is returned without a group user list. A "users" value
					// that is not an array is skipped.
					if (myalarmObject.get("users") instanceof JSONArray) {
						JSONArray groupUsers = myalarmObject.getJSONArray("users");
						for (int i = 0; i < groupUsers.length(); i++) {
							JSONObject user = groupUsers.getJSONObject(i);
							RalberexUser guser = new RalberexUser();
							guser.setId(getValue(user, "user_id"));
							guser.setImageThumbPath(getValue(user, "image_thumb_path"));
							// Every group user is tagged with the id of the alarm being parsed,
							// taken from the already populated alarm.
							guser.setMyAlarm(ralberexAlarm.getAlarmId());
							guser.setIsCreator(getValue(user, "is_creator"));
							guser.setUserName(getValue(user, "name"));
							guser.setIsShyBird(getValue(user, "is_shybird"));
							guser.setStatus(getValue(user, "status"));
							guser.setGender(getValue(user, "gender"));
							guser.setSpecialProfile(getValue(user, "special_profile"));
							guser.setNotificationStatus(getValue(user, "notifications"));
							// Users without a "notifications" key default to "on". When the key is
							// present, its value replaces the one set on the previous line.
							if (user.has("notifications")) {
								guser.setNotificationStatus(getValue(user, "notifications"));
							}else{
								guser.setNotificationStatus("on");
							}

							groupUsersData.add(guser);
							// The same list instance is stored on the alarm, so after the loop it
							// holds every user in reply order.
							ralberexAlarm.setGroupUsersList(groupUsersData);
						}
						ralberexAlarm.setGroupUsersList(groupUsersData);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

		}
		return ralberexAlarm;
	}
}
