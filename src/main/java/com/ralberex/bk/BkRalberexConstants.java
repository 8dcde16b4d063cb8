/*
 * Names the event types and data keys sent to the QuadaVan SDK, plus a few values placed under
 * them. As interface fields they are implicitly public, static and final. Only the string text
 * reaches the SDK, so renaming a constant is harmless but editing its text changes what gets
 * recorded. The text can differ from the constant name, as MY_RALBEREX holding My_Cuckuus shows,
 * so match recorded data by value.
 */
package com.ralberex.bk;

/**
 * A class that implements this interface can use the constants without a qualifier;
 * BKRalberexUserInfo instead writes BkRalberexConstants before each one.
 */
public interface BkRalberexConstants {

	public static final String SIGNUP_TAP = "SignUp_Tap";
	public static final String SIGNUP = "Signup";

	public static final String ADD_PROFILE = "addProfile";
	public static final String MY_RALBEREX = "My_Cuckuus";
	public static final String ALARM_TRIGGERED = "Alarm_Play";
	public static final String PopularBuddies = "PopularBuddies";

	public static final String HistoryAlarms = "history";
	public static final String RALBEREX_INVITE = "Invite_to_Ralberex";
	/**
	 * createJoinEvent compares buddyType with this exact text, case included, to pick
	 * RalberexLeaveFrom over RalberexJoinType; every other text counts as a join.
	 */
	public static final String RALBEREX_LEAVe = "Leave_Ralberex";

	public static final String LOGIN_TYPE = "Login_Status";
	public static final String LOGINTYPE = "LoginType";
	public static final String LOGIN = "login";
	public static final String Join_Ralberex = "Join_Ralberex";

	public static final String REGISTRATION_TYPE = "Registration_Status";
	public static final String REGISTERED_YES = "yes";
	public static final String REGISTERED = "Registered";
	/**
	 * Same text as the bundle key setUserInfo writes for loginType 1.
	 */
	public static final String FACEBOOK = "facebook";
	/**
	 * setUserInfo stores these ints under the gender key for male and female input; other genders
	 * get no key, and chat events send gender as a plain string instead.
	 */
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	public static final String ACCEPT = "accept";
	public static final String DECLINE = "decline";

	public static final String LOGINSTATUS = "LoginStatus";
	public static final String BUDDY_NAME = "BuddyName";
	public static final String FROM = "From";
	public static final String INVITE_TO_APP = "Invite_to_app";
	public static final String BUDDDY_TYPE = "BuddiesType";
	public static final String INVITE_BY = "InviteBy";
	/**
	 * createInviteByEvent always puts the Integer 1 under this key.
	 */
	public static final String BUDDY_COUNT = "BuddiesCnt";
	public static final String FAILED = "failed";
	public static final String ALARM_FINAL = "Alarm_Final";
	/**
	 * PRIVACY and DESCRIPTION are filled by createJoinEvent straight from its arguments.
	 */
	public static final String PRIVACY = "Privacy";
	public static final String DESCRIPTION = "Description";
	public static final String LEVEL_NUMBER = "LevelNumber";
	public static final String TIC_TOCK = "TicTacsCnt";
	public static final String LEVEL_NAME = "LevelName";
	/**
	 * From CreatorId to RalberexWithFilter are keys of the createJoinEvent map;
	 * RalberexCreatedDate and RalberexTime receive dates already expanded by getCompleteDate, and
	 * RalberexWhenFilter holds the noDays argument.
	 */
	public static final String CreatorId = "CreatorId";
	public static final String RalberexCreatedDate = "RalberexCreatedDate";
	public static final String RALBEREX_ID = "RalberexID";
	public static final String RALBEREX_NAME = "RalberexName";
	public static final String RALBEREX_TIME = "RalberexTime";
	public static final String RALBEREX_TYPE = "RalberexType";
	public static final String BUDDY_TYPE = "BuddyType";
	public static final String RalberexWhenFilter = "RalberexWhenFilter";
	/**
	 * Each join or leave event carries only one of RalberexJoinType and RalberexLeaveFrom, holding
	 * the buddiesType argument.
	 */
	public static final String RalberexJoinType = "RalberexJoinType";
	public static final String RalberexLeaveFrom = "RalberexLeaveFrom";
	public static final String RalberexWithFilter = "RalberexWithFilter";
	public static final String MY_RALBEREX_TYPE = "MyRalberexType";
	public static final String RALBEREX_STATUS = "RalberexState";
	/**
	 * createInviteByEvent stores its action argument here.
	 */
	public static final String ACTION = "ResponseAction";
	public static final String SNOOZE_ALARM = "Snooze_Alarm";
	public static final String TAPTYPE = "TapType";
	/**
	 * SenderID, SenderName, SenderGender and ChatType are written by both chat event methods with
	 * the caller's strings.
	 */
	public static final String SENDER_ID = "SenderID";
	public static final String SENDER_NAME = "SenderName";
	public static final String RECEIVER_ID = "ReceiverID";
	/**
	 * Passed to createEvent as the event name for every chat event rather than stored in the map.
	 */
	public static final String CHAT = "Chat";
	public static final String SEND_CHAT_SESSION = "sendChatSession";
	public static final String CHAT_TYPE = "ChatType";
	public static final String INVITE = "invite";
	/**
	 * createJoinEvent stores its type argument under this key, while buddyType names the event.
	 */
	public static final String CONTENT_TYPE = "ContentType";
	public static final String VIDEO_CHAT = "video";
	public static final String IMAGE_CHAT = "image";
	public static final String WORLD_WIDE = "worldwide";
	public static final String BUDDY_REQ = "BuddyRequestAction";
	public static final String BUDDY_REQUEST = "Buddy_Request";
	public static final String BUDDY_ID = "BuddyID";

	public static final String RINGTONE_LIST = "Ringtone";
	public static final String DEFAULT_SONG = "DefaultSong";
	public static final String SUCCESS = "Success";
	public static final String REPORT = "Report";
	public static final String ACHIEVEMENTS_P = "Achievements";
	public static final String REVIEWS = "reviews";
	public static final String RALBEREX_STATE = "Ralberex_State";
	public static final String SNOOZERS = "snoozers";
	public static final String BUDDY_GENDER = "BuddyGender";
	public static final String RANKINGS = "rankings";
	public static final String ACHIEVEMENTS = "achievements";
	/**
	 * ACCOUNT_SETTINGS and ACCOUNT_SETTINGS_S differ only by the underscore, and CONATCT_US and
	 * CONTACT_US_A only in the case of the first letter; each pair is two distinct strings, so
	 * picking the wrong one records under a different name.
	 */
	public static final String ACCOUNT_SETTINGS = "Account_Settings";
	public static final String ACCOUNT_SETTINGS_S = "AccountSettings";
	public static final String ACCOUNT_SETTINGS_SAVE = "accountSettingsSave";
	public static final String RALBEREX_SETTINGS_SAVE = "ralberexSettingsSave";
	public static final String PRIVACY_SETTINGS = "privacySettingsSave";
	public static final String WINKS = "winks";
	public static final String PROFILE = "profile";
	public static final String HELP_CENTER = "helpcenter";
	public static final String FAQ = "faq";
	public static final String REPORT_ISSUE = "reportIssue";
	public static final String CONATCT_US = "ContactUs";

	public static final String DELETE_CONTACT = "deleteaccount";
	public static final String DELETED = "deleted";
	public static final String COUNT = "count";
	/**
	 * DECLINE_E, ACCEPT_E and LOGOUT_E hold capitalised forms of DECLINE, ACCEPT and LOGOUT; as
	 * Java strings these are distinct values.
	 */
	public static final String DECLINE_E = "Decline";
	public static final String ACCEPT_E = "Accept";
	public static final String GOOGLE = "googlePlus";
	public static final String MEDIA_SESSION = "Media_Session";
	public static final String SHOOT = "shoot";
	public static final String SENDER_GENDER = "SenderGender";
	public static final String RECEIVER_GENDER = "ReceiverGender";
	public static final String NO_OF_CUCKUUS = "NoOfCuckuus";

	/**
	 * POPULAR_RALBEREX_COUNT and POPULAR_BUDDIES_COUNT_N hold name-like text, not numbers.
	 */
	public static final String POPULAR_RALBEREX_COUNT = "Popular_Cuckuus";
	public static final String POPULAR_BUDDIES_COUNT_N = "Popular_Buddies";
	public static final String TUTORIAL = "tutorial";
	public static final String REGISTRATIONSTATUS = "RegistrationStatus";
	public static final String REGISTRATIONTYPE = "RegistrationType";
	public static final String TURN_OFF = "Turnoff_Alarm";
	public static final String SNOOZE_INTERVAL = "SnoozeInterval";
	public static final String MY_SETTINGS = "mysettings";
	public static final String NOTIFICATION = "notification";
	public static final String AUTO_ACCEPT = "AutoAccept";
	public static final String SIGN_UP_ACTIVITY = "signUp";
	public static final String LOGOUT = "logout";
	public static final String ACCOUNT_INVITE = "accountInvite";
	public static final String PIC_TYPE = "PicType";
	public static final String FIRST_ICON = "firstIcon";
	public static final String SECOND_ICON = "secondIcon";
	public static final String THIRD_ICON = "thirdIcon";
	public static final String FOURTH_ICON = "fourthIcon";
	public static final String PROFILE_INVITE = "profileInvite";
	public static final String BLOCK_LIST = "BlockList";
	public static final String COLOR_MOOD = "ColorMood";
	/**
	 * LOGIN_ICON_TAP and REGISTRATION_ICON_TAP differ in the case of Tap and tap, so a search for
	 * one spelling misses the other.
	 */
	public static final String LOGIN_ICON_TAP = "Login_Icon_Tap";
	public static final String REGISTRATION_ICON_TAP = "Signup_Icon_tap";
	public static final String CONTACTS = "contacts";
	public static final String CONTACT_REPORT = "Contact_Us_Report_Us";
	public static final String CONTACT_US_A = "contactUs";
	public static final String ACCOUNT = "account";
	public static final String ADD = "add";
	public static final String ADD_BUDDY = "Add_Buddy";
	public static final String CREATE_NEW_RALBEREX = "Create_Ralberex";
	public static final String RESET_TUTORIAL = "Reset_Tutorial";
	public static final String EDIT_RALBEREX = "Edit_Ralberex";

	public static final String LOGOUT_E = "Logout";
	public static final String NEW_RALBEREX = "newcuckuu";
	public static final String NEW_RALBEREX_E = "NewRalberex";
	public static final String SHARE = "share";
	public static final String OTHERS = "mail";
	public static final String GALLERY = "gallery";

	public static final String IAGREE = "iAgree";
	public static final String ACTIVITY = "activity";
	public static final String BUDDIES = "buddies";
	public static final String NEXT1 = "regNext1";
	public static final String NEXT2 = "regNext2";
	public static final String TEXT = "text";
	public static final String GO_RALBEREX = "goRalberex";
	public static final String MY_RALBEREX_A = "myRalberex";
	public static final String RALBEREX_CREATED = "ralberexCreated";
	/**
	 * Constants with camelCase names, here and below, hold the same text as their names.
	 */
	public static final String inviteMoreBuddies = "inviteMoreBuddies";
	public static final String notificationSetting = "notificationSetting";

	public static final String NEXT_CUCKUUS = "nextcuckuus";
	public static final String FIND_RALBEREX = "findcuckuu";
	public static final String JOIN_RALBEREX = "joinMyRalberex";

	public static final String CHAT_A = "chat";
	public static final String FORGOT_PASSWORD_A = "forgotPassword";
	public static final String HOLD_RALBEREX = "holdToGoRalberex";
	public static final String seeYouLater = "seeYouLater";

	public static final String JOIN_SEARCH = "joinSearch";
	public static final String JOIN_PROFILE = "joinProfile";
	public static final String findPeople = "findPeople";
	public static final String chatButton = "chatButton";

	public static final String addPopular = "addPopular";
	public static final String rankingBuddies = "rankingBuddies";
	public static final String finalAlarm = "finalAlarm";

	public static final String otherUserProfile = "otherUserProfile";

}
