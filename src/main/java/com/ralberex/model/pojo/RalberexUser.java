/*
 * Holds one user's profile, social counts, chat login, level progress and alarm settings as plain
 * fields behind getters and setters, with no logic beyond storing and returning values. The class
 * is Serializable so whole instances can be written out or passed along, but the decoded bitmap is
 * kept out of that form. Some text fields start as the empty string and the rest as null or zero,
 * so readers must expect both empty and null depending on the field.
 */
package com.ralberex.model.pojo;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A user of the app: the logged-in user, a buddy, an alarm member or a search result.
 */
public class RalberexUser implements Serializable {

	/**
	 * Pins the stream version so serialized users stay readable across compatible edits; changing
	 * it makes instances written earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String accountType;
	private String actualGender;
	/**
	 * Stored separately from the int attendedPosition below; setting one never updates the other.
	 */
	private String alarmAttendedPosition;
	private int attendedPosition;
	private String bannedDescription;
	/**
	 * Transient, so it is not written when the user is serialized, and a deserialized copy has a
	 * null bitmap until one is set again.
	 */
	private transient Bitmap bitmap;
	private int blockListCount;
	private String blockStatus;
	private String buddies;
	private int buddiesCount;
	/**
	 * Starts as the empty string, as do category, city, country, dob, gender, imagePath,
	 * levelName, name and specialProfile, so their getters return "" on a new instance; the other
	 * String fields return null until set.
	 */
	private String buddyNotificationMode = "";
	private String cash;
	private String category = "";
	private int chatBuddiesCount;
	private int chatCount;
	private String chatUserName;
	private String chatUserPassword;
	private String city = "";
	private String country = "";
	/**
	 * Read by both isCreator() and getIsCreater(), and written only by setIsCreator().
	 */
	private String isCreator;
	private int currentLevelTictacs;
	private String dailyPics;
	private String description;
	private String dob = "";
	private String email;
	private String gameMode;
	private String gender = "";
	private String googlePlusProfUrl;
	private String id;
	private String imagePath = "";
	private String imageThumbPath;
	/**
	 * These is-prefixed flags, like isCreator, are Strings rather than booleans, so callers
	 * compare text and must allow null until a setter runs; joined, online and selected are the
	 * only boolean fields.
	 */
	private String isBuddy;
	private String isChatBuddy;
	private String isShyBird;
	private String isSocialOver;
	private String isTermsAndConditions;
	private boolean joined;
	/**
	 * Not transient, so serializing a user whose lastChatMessage is non-null needs XMPPMessages to
	 * be Serializable too, or writeObject throws NotSerializableException.
	 */
	private XMPPMessages lastChatMessage;
	private String levelName = "";
	private int levelNumber;
	private int mutualBuddiesCount;
	private String myAlarms;
	private String name = "";
	private int nextLevelTictacs;
	/**
	 * Kept as a String while the other counts are ints, so it has to be parsed before any
	 * arithmetic.
	 */
	private String notificationCount;
	private String notificationStatus;
	private boolean online;
	/**
	 * pageNumber and pageSize are Strings as well, and this class does no numeric check on them.
	 */
	private String pageNumber;
	private String pageSize;
	private String password;
	private String points;
	private String profileDescription;
	private String ralberexId;
	private String ralberexLogo;
	private int rank;
	private int recievedTicTocs;
	private String reviews;
	private String ringtoneId;
	/**
	 * Unlike bitmap, this flag is serialized with the rest of the object, so a copy keeps its
	 * selected state.
	 */
	private boolean selected;
	private String sessionKey;
	private int snoozeCount;
	private String snoozeInterval;
	private String specialProfile = "";
	private String specialProfileInfo;
	private String status;
	private String stuff;
	private String theme;
	private int tictacs;
	private String timezone;
	private String userName;

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getActualGender() {
		return actualGender;
	}

	public void setActualGender(String actualGender) {
		this.actualGender = actualGender;
	}

	public String getAlarmAttendedPosition() {
		return alarmAttendedPosition;
	}

	public void setAlarmAttendedPosition(String alarmAttendedPosition) {
		this.alarmAttendedPosition = alarmAttendedPosition;
	}

	public int getAttendedPosition() {
		return attendedPosition;
	}

	public void setAttendedPosition(int attendedPosition) {
		this.attendedPosition = attendedPosition;
	}

	public void setBannedDescription(String bannedDescription) {
		this.bannedDescription = bannedDescription;
	}

	/**
	 * Null on a deserialized instance because the field is transient, even if the original had a
	 * bitmap.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setBlockListCount(int blockListCount) {
		this.blockListCount = blockListCount;
	}

	public String getBlockStatus() {
		return blockStatus;
	}

	public void setBlockStatus(String blockStatus) {
		this.blockStatus = blockStatus;
	}

	public String getBuddies() {
		return buddies;
	}

	public void setBuddies(String buddies) {
		this.buddies = buddies;
	}

	public int getBuddiesCount() {
		return buddiesCount;
	}

	/**
	 * Set directly; it is not derived from the buddies String, and nothing keeps the two
	 * consistent.
	 */
	public void setBuddiesCount(int buddiesCount) {
		this.buddiesCount = buddiesCount;
	}

	public String getBuddyNotificationMode() {
		return buddyNotificationMode;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getChatBuddiesCount() {
		return chatBuddiesCount;
	}

	public void setChatBuddiesCount(int chatBuddiesCount) {
		this.chatBuddiesCount = chatBuddiesCount;
	}

	public int getChatCount() {
		return chatCount;
	}

	public void setChatCount(int chatCount) {
		this.chatCount = chatCount;
	}

	public String getChatUserName() {
		return chatUserName;
	}

	public void setChatUserName(String chatUserName) {
		this.chatUserName = chatUserName;
	}

	public String getChatUserPassword() {
		return chatUserPassword;
	}

	public void setChatUserPassword(String chatUserPassword) {
		this.chatUserPassword = chatUserPassword;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Accepts null, which replaces the empty default, so getCity() can return null afterwards; the
	 * same holds for the other fields that start as "".
	 */
	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Returns the String value, not a boolean, and it is null until setIsCreator runs;
	 * getIsCreater() returns the same field.
	 */
	public String isCreator() {
		return isCreator;
	}

	public int getCurrentLevelTictacs() {
		return currentLevelTictacs;
	}

	public void setCurrentLevelTictacs(int currentLevelTictacs) {
		this.currentLevelTictacs = currentLevelTictacs;
	}

	public String getDailyPics() {
		return dailyPics;
	}

	public void setDailyPics(String dailyPics) {
		this.dailyPics = dailyPics;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDob() {
		return dob;
	}

	/**
	 * Stored as free text; no date format is checked here.
	 */
	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGameMode() {
		return gameMode;
	}

	public void setGameMode(String gameMode) {
		this.gameMode = gameMode;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGooglePlusProfUrl(String googlePlusProfUrl) {
		this.googlePlusProfUrl = googlePlusProfUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageThumbPath() {
		return imageThumbPath;
	}

	public void setImageThumbPath(String imageThumbPath) {
		this.imageThumbPath = imageThumbPath;
	}

	public String getIsBuddy() {
		return isBuddy;
	}

	public void setIsBuddy(String isBuddy) {
		this.isBuddy = isBuddy;
	}

	public String getIsChatBuddy() {
		return isChatBuddy;
	}

	public void setIsChatBuddy(String isChatBuddy) {
		this.isChatBuddy = isChatBuddy;
	}

	/**
	 * Same field as isCreator(), so the two getters always agree.
	 */
	public String getIsCreater() {
		return isCreator;
	}

	public void setIsCreator(String isCreator) {
		this.isCreator = isCreator;
	}

	public String getIsShyBird() {
		return isShyBird;
	}

	public void setIsShyBird(String isShyBird) {
		this.isShyBird = isShyBird;
	}

	public String getIsSocialOver() {
		return isSocialOver;
	}

	public void setIsSocialOver(String isSocialOver) {
		this.isSocialOver = isSocialOver;
	}

	public String getIsTermsAndConditions() {
		return isTermsAndConditions;
	}

	public void setIsTermsAndConditions(String isTermsAndConditions) {
		this.isTermsAndConditions = isTermsAndConditions;
	}

	public boolean isJoined() {
		return joined;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	/**
	 * Returns the stored reference, so changes made through it are seen by this user.
	 */
	public XMPPMessages getLastChatMessage() {
		return lastChatMessage;
	}

	/**
	 * Keeps the given object itself rather than a copy.
	 */
	public void setLastChatMessage(XMPPMessages lastChatMessage) {
		this.lastChatMessage = lastChatMessage;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public int getLevelNumber() {
		return levelNumber;
	}

	/**
	 * levelName and levelNumber are set independently; nothing here keeps them consistent.
	 */
	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	public int getMutualBuddiesCount() {
		return mutualBuddiesCount;
	}

	public void setMutualBuddiesCount(int mutualBuddiesCount) {
		this.mutualBuddiesCount = mutualBuddiesCount;
	}

	/**
	 * Writes the myAlarms field that getMyAlarms() reads.
	 */
	public void setMyAlarm(String myAlarms) {
		this.myAlarms = myAlarms;
	}

	public String getMyAlarms() {
		return myAlarms;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNextLevelTictacs() {
		return nextLevelTictacs;
	}

	public void setNextLevelTictacs(int nextLevelTictacs) {
		this.nextLevelTictacs = nextLevelTictacs;
	}

	public String getNotificationCount() {
		return notificationCount;
	}

	public void setNotificationCount(String notificationCount) {
		this.notificationCount = notificationCount;
	}

	public String getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(String notificationStatus) {
		this.notificationStatus = notificationStatus;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setProfileDescription(String profileDescription) {
		this.profileDescription = profileDescription;
	}

	public String getRalberexId() {
		return ralberexId;
	}

	/**
	 * ralberexId, id, userName and chatUserName are independent fields; setting one leaves the
	 * others unchanged.
	 */
	public void setRalberexId(String ralberexId) {
		this.ralberexId = ralberexId;
	}

	public String getRalberexLogo() {
		return ralberexLogo;
	}

	public void setRalberexLogo(String ralberexLogo) {
		this.ralberexLogo = ralberexLogo;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRecievedTicTocs() {
		return recievedTicTocs;
	}

	public void setRecievedTicTocs(int recievedTicTocs) {
		this.recievedTicTocs = recievedTicTocs;
	}

	public String getReviews() {
		return reviews;
	}

	public void setReviews(String reviews) {
		this.reviews = reviews;
	}

	public String getRingtoneId() {
		return ringtoneId;
	}

	public void setRingtoneId(String ringtoneId) {
		this.ringtoneId = ringtoneId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public int getSnoozeCount() {
		return snoozeCount;
	}

	/**
	 * snoozeCount is an int but snoozeInterval is a String; nothing here links or validates the
	 * two.
	 */
	public void setSnoozeCount(int snoozeCount) {
		this.snoozeCount = snoozeCount;
	}

	public String getSnoozeInterval() {
		return snoozeInterval;
	}

	public void setSnoozeInterval(String snoozeInterval) {
		this.snoozeInterval = snoozeInterval;
	}

	public String getSpecialProfile() {
		return specialProfile;
	}

	public void setSpecialProfile(String specialProfile) {
		this.specialProfile = specialProfile;
	}

	public String getSpecialProfileInfo() {
		return specialProfileInfo;
	}

	public void setSpecialProfileInfo(String specialProfileInfo) {
		this.specialProfileInfo = specialProfileInfo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStuff() {
		return stuff;
	}

	public void setStuff(String stuff) {
		this.stuff = stuff;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public int getTictacs() {
		return tictacs;
	}

	/**
	 * Stores the value as given; nothing here compares it with currentLevelTictacs or
	 * nextLevelTictacs or rejects negatives.
	 */
	public void setTictacs(int tictacs) {
		this.tictacs = tictacs;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
