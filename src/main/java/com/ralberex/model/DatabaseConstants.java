/*
 * Holds the names and SQL text for the app's SQLite storage: table and column names, create-table
 * statements built from those names, and query strings. Column constants feed the create
 * statements by concatenation, so a column constant's value is the name that ends up in the
 * schema, and it must match any column name written literally into a query. Several query strings
 * carry ~ or - markers where a value or clause is put in before the query runs. RALBEREX_TABLES
 * gathers create statements in the String[] form that DatabaseMgr.onCreate runs one by one with
 * execSQL.
 */
package com.ralberex.model;

/**
 * Every field here is implicitly public static final and set from literals, so each is a
 * compile-time constant that other classes can read as DatabaseConstants.NAME.
 */
public interface DatabaseConstants {

	public static final String DATABASE_NAME = "Ralberex";

	/**
	 * These table names are used both in the create statements below and inside the query strings,
	 * so renaming one changes the schema and every query built from it.
	 */
	public static final String TABLE_ALARM = "Alarm";

	public static final String TABLE_ALARM_USER = "AlarmUser";

	public static final String TABLE_RINGTONE = "Ringtone";

	public static final String TABLE_DOODLE = "Doodle";

	public static final String TABLE_CHAT = "Chat";

	public static final String TABLE_USER = "User";

	public static final String TABLE_CHAT_USER = "ChatUser";

	public static final String TABLE_RALBEREX_SETTINGS = "Settings";

	public static final String TABLE_WINK = "Wink";

	public static final String TABLE_EMOTION = "Emotion";

	public static final String TABLE_INAPP_PURCHASE = "InAppPurchase";

	/* Users Columns table */
	public static final String KEY_ID = "id";
	/**
	 * KEY_USER_ID and USER_ID hold the same value, so either one names the same userId column.
	 */
	public static final String KEY_USER_ID = "userId";
	public static final String USER_ID = "userId";
	public static final String GENDER = "gender";
	public static final String USER_NAME = "userName";
	public static final String IS_SHYBIRD = "isShyBird";
	public static final String SPECIAL_PROFILE = "specialprofile";
	public static final String USER_IMAGE_FILE_PATH = "imagePath";
	public static final String USER_IMAGE_FILE_URL = "";
	public static final String IS_CREATOR = "isCreator";
	public static final String NOTIFICATIONS = "notifications";

	public static final String CREATE_TABLE_USER = "create table " + TABLE_USER
			+ " ( " + KEY_ID + " integer primary key autoincrement, "
			+ USER_ID + " text, " + USER_NAME + " text, "
			+  " text, " + IS_SHYBIRD + " text, " + " text, "
			+ " text, " + " text, " + USER_IMAGE_FILE_PATH + " text, " + " text, "
			+ ")";

	/* AlarmUser column table */
	public static final String ALARM_STATUS = "status";

	/**
	 * ALARM_ID is declared further down; writing it as DatabaseConstants.ALARM_ID is what lets
	 * this initializer use it, because a bare simple name before its declaration is an illegal
	 * forward reference. The notifications column here is the one DatabaseMgr.onUpgrade adds to
	 * AlarmUser when moving past version 2.
	 */
	public static final String CREATE_TABLE_ALARM_USER = "create table "
			+ TABLE_ALARM_USER + " ( " + KEY_ID
			+ " integer primary key autoincrement, " + DatabaseConstants.ALARM_ID + " text, "
			+ USER_ID + " text, " + GENDER + " text, " + USER_NAME + " text, "
			+ IS_SHYBIRD + " text, " + SPECIAL_PROFILE + " text, "
			+ USER_IMAGE_FILE_PATH + " text, " + ALARM_STATUS + " text, "
			+ IS_CREATOR + " text, " + NOTIFICATIONS + " text " + ");";

	/* Alarm column table */
	public static final String ALARM_ID = "alarmId";
	public static final String ALRAM_NAME = "alarmname";
	public static final String RINGTONE_ID = "ringtoneid";
	public static final String RINGTONE_PATH = "ringtonepath";
	public static final String DOODLE_PATH = "doodlepath";
	public static final String DOODLE_ID = "doodleid";
	public static final String ALARM_DATE = "alarmDate";
	public static final String NEXT_ALARM_DATE = "nextAlarmDate";
	/**
	 * The query strings near the end write frequeny and status literally instead of using these
	 * constants, so this value must keep its exact spelling.
	 */
	public static final String ALARM_FREQUENCY = "frequeny";
	public static final String ALARM_URL = "url";
	/**
	 * URL_SPECIAL_ALARM is the constant CREATE_TABLE_ALARM uses; ALARM_URL holds the same string,
	 * so both name one url column.
	 */
	public static final String URL_SPECIAL_ALARM = "url";
	public static final String DESC = "description";
	/**
	 * Its value is the same as RINGTONE_CATEGORY, but the two constants belong to different
	 * tables. RETREIVE_SOCIAL_ALARMS filters this column on the literals social and group.
	 */
	public static final String ALARM_CATEGORY = "category";
	public static final String IS_RANDOM = "isSurprise";
	public static final String ALARM_SNOOZE_INTERVAL = "snoozeinterval";
	public static final String ALARM_NO_OF_PPL_JOINED = "noOfPeopleJoined";
	public static final String ALARM_NO_OF_PPL = "noOfPeople";
	public static final String ALARM_CREATED_BY = "createdBy";
	public static final String ALARM_PRIVACY = "privacy";
	/**
	 * DatabaseMgr.onUpgrade adds this videoPath column to Alarm when upgrading past version 2, so
	 * fresh and upgraded databases end up with the same column.
	 */
	public static final String VIDEO_PATH = "videoPath";
	public static final String THUMBNAIL_PATH = "thumbnialPath";
	public static final String CONTENT_TYPE = "contenttype";
	public static final String SURPRISE_NAME = "surprisename";
	public static final String SURPRISE_DESC = "surprisedesc";
	public static final String CONTENT_TEXT = "contenttext";
	/**
	 * This column is added to Alarm by the version-6 step of DatabaseMgr.onUpgrade. timezone and
	 * actualdate come from the version-4 step and selectedDays from the version-5 step.
	 */
	public static final String CONTENT_ALARM_ID = "alarm_content_id";
	public static final String IS_ONLINE = "isOnline";
	public static final String TIME_ZONE = "timezone";
	public static final String SELECTED_DAYS = "selectedDays";
	public static final String ACTUAL_DATE = "actualdate";

	/* Settings column table */
	public static final String TOLERANCE_INTERVAL = "toleranceinterval";
	public static final String DEFAULT_SNOOZE_INTERVAL = "";
	public static final String DEFAULT_SNOOZE_APP_THEME_TYPE = "";
	public static final String DEFAULT_RINGTONE_ID = "";

	/* Doodle column table */
	public static final String DOODLE_NAME = "doodlename";
	public static final String DOODLE_THUMBNAIL = "doodlethumb";
	public static final String DOODLE_FILE_URL = "doodleFileUrl";
	public static final String DOODLE_FILE_PATH = "doodleFilePath";
	public static final String DOODLE_CATEGORY = "doodleCategory";
	public static final String DOODLE_SUB_CATEGORY = "doodleSubCategory";

	/**
	 * The literals open and active equal KEY_ASSET_TYPE_VALUE_OPEN and
	 * KEY_ASSET_STATUS_VALUE_ACTIVE. AssetId is SERVER_ID, the integer primary key of Doodle, so
	 * the rows come back in ascending server id.
	 */
	public static final String GET_DOODLES = "select * from " + TABLE_DOODLE
			+ " WHERE asset_type = 'open' AND asset_status = 'active' ORDER BY AssetId ASC";

	/* Ringtone column table */
	public static final String RINGTONE_NAME = "name";
	public static final String RINGTONE_CATEGORY = "category";
	public static final String RINGTONE_FILE_URL = "ringtoneFileUrl";
	public static final String RINGTONE_SUB_CATEGORY = "ringtoneSubCategory";
	public static final String RINGTONE_FILE_PATH = "ringtoneFilePath";

	/**
	 * This is the same filter and ordering as GET_DOODLES, applied to Ringtone, whose primary key
	 * is also the integer AssetId.
	 */
	public static final String GET_RINGTONES = "select * from "
			+ TABLE_RINGTONE
			+ " WHERE asset_type = 'open' AND asset_status = 'active' ORDER BY AssetId ASC";

	/* Wink column table */
	public static final String WINK_NAME = "winkname";
	public static final String WINK_THUMBNAIL = "winkthumb";
	public static final String WINK_FILE_URL = "winkFileUrl";
	public static final String WINK_FILE_PATH = "winkFilePath";
	public static final String WINK_CATEGORY = "winkCategoryl";
	public static final String WINK_SUB_CATEGORY = "winkSubCategory";

	/**
	 * The ~ sits where a WHERE clause would go, so the caller must replace it before the query
	 * runs; replacing it with an empty string returns every wink.
	 */
	public static final String GET_WINKS = "select * from " + TABLE_WINK
			+ "~ ORDER BY AssetId ASC";

	/* Country Column table */
	public static final String KEY_COUNTRY_NAME = "country_name";
	public static final String KEY_COUNTRY_CODE = "country_code";
	public static final String COUNTRY = "";
	public static final String CITY = "";

	public static final String[] COUNTRY_DATABASE_TABLES = { "country" };
	/**
	 * The query is built from element 0 of the array, so the table name stays in one place. None
	 * of the create statements here builds the country table; it has to come from the database
	 * file named by COUNTRY_DATABASE_NAME.
	 */
	public static final String RETREIVE_COUNTRIES = "select * from "
			+ COUNTRY_DATABASE_TABLES[0];

	/* Ralberex chat column table */
	public static final String CHAT_AUTO_ID = "ID";
	public static final String CHAT_TYPE = "m_type";
	public static final String CHAT_MESSAGE = "m_text";
	public static final String CHAT_SENDER_ID = "m_sender_id";
	public static final String CHAT_SENDER_IMAGE_PATH = "m_sender_image_path";
	public static final String CHAT_MEDIA_URL = "m_media_url";
	public static final String CHAT_SENDER_NAME = "m_sender_name";
	public static final String CHAT_ALARM_ID = "m_alarm_id";
	public static final String CHAT_RECEIVER_ID = "m_receiver_id";
	public static final String CHAT_TIME_STAMP = "m_timestamp";
	public static final String CHAT_DISPLAY_DAY_TIME = "m_display_daytime";
	public static final String CHAT_IS_SENDER = "m_is_sender";
	public static final String CHAT_COMMON_DATE = "m_commondate";
	public static final String CHAT_IS_READ = "m_isread";
	public static final String CHAT_LOGGED_USER_ID = "m_logged_user_id";
	public static final String CHAT_MEMBER_USER_ID = "m_member_user_id";
	public static final String CHAT_THUMB_PATH = "m_thumb_path";
	public static final String CHAT_GENDER = "m_receiver_gender";
	public static final String CHAT_MEDIA_FILE_UPLOADED = "m_isfileuploaded";

	public static final String CREATE_TABLE_CHAT = "create table " + TABLE_CHAT
			+ " (  integer primary key autoincrement,  text,  text,  text,  text,  text );";
	/**
	 * The columns are spelled out literally instead of being built from the CHAT_* constants
	 * above, so ID and each m_* name must be kept equal to those constants by hand. This is the
	 * chat statement that RALBEREX_TABLES includes.
	 */
	public static final String CREATETABLE_CHAT = "CREATE TABLE Chat (" + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "m_type TEXT," + "m_text TEXT," + "m_sender_id TEXT," + "m_sender_image_path TEXT," + "m_media_url TEXT,"
			+ "m_sender_name TEXT, " + "m_receiver_gender TEXT," + "m_alarm_id TEXT," + "m_receiver_id TEXT,"
			+ "m_timestamp TEXT," + "m_display_daytime TEXT," + "m_is_sender TEXT," + "m_commondate TEXT,"
			+ "m_isread TEXT," + "m_isfileuploaded TEXT," + "m_logged_user_id TEXT," + "m_member_user_id TEXT, "
			+ "m_thumb_path TEXT )";
			
	public static final String MEDIA_TYPE = "";
	public static final String TEXT_MESSAGE = "";
	public static final String SENDER_ID = "";
	public static final String RECEIVER_ID = "";
	public static final String AUDIO_DATA = "";
	public static final String IMAGE_DATA = "";
	public static final String IMAGE_FILE_PATH = "";
	public static final String IMAGE_FILE_URL = "";
	/**
	 * DatabaseMgr.onUpgrade has one step for each version from 2 to 6 and runs every step with
	 * oldVersion below it. For example, going from 4 to 6 adds selectedDays and then
	 * alarm_content_id. Raising this number needs a matching step there and the new column in
	 * CREATE_TABLE_ALARM.
	 */
	public static final int DATABASE_VERSION = 6;
	
	//Ralberex 2 column table
	public static final String SERVER_ID = "AssetId";

	// asset type and status column
	public static final String KEY_ASSET_TYPE_OPEN = "asset_type";
	
	/**
	 * The asset status, type, level and achievement columns are shared by the Doodle, Ringtone and
	 * Wink tables.
	 */
	public static final String KEY_ASSET_STATUS = "asset_status";

	public static final String KEY_ASSET_LEVEL_ID = "asset_level_id";

	public static final String KEY_ASSET_ACHIEVEMENT_ID = "asset_achievement_id";

	/**
	 * The open and active values are written literally into GET_DOODLES and GET_RINGTONES, so
	 * changing them here does not change those filters.
	 */
	public static final String KEY_ASSET_TYPE_VALUE_OPEN = "open";

	public static final String KEY_ASSET_TYPE_VALUE_CLOSED = "closed";

	public static final String KEY_ASSET_STATUS_VALUE_ACTIVE = "active";

	public static final String KEY_ASSET_STATUS_VALUE_INACTIVE = "inactive";

	public static final String KEY_ASSET_STATUS_VALUE_DELETED = "deleted";
	
	
	/**
	 * Returns at most five alarms whose alarmDate is at or after the value put in place of ~,
	 * earliest first. alarmDate is a text column, so SQLite compares it as text. Values must
	 * therefore have the same digit count: as text, 999 sorts after 1000.
	 */
	public static final String RETRIEVE_ALARMS_ORDER_BY ="select * from "+TABLE_ALARM+" WHERE alarmDate>=~ ORDER BY alarmDate ASC LIMIT 5";
	/**
	 * Here the bound is strict: an alarm whose nextAlarmDate equals the value is left out. The
	 * filter is on nextAlarmDate, but the ordering is by alarmDate.
	 */
	public static final String RETREIVE_ALARMS_BY_CURRENT_TIMESTAMP = "select * from "+TABLE_ALARM+" WHERE nextAlarmDate>~ ORDER BY alarmDate ASC";
	public static final String RETREIVE_ALARMS = "select * from "+TABLE_ALARM;
	public static final String RETREIVE_ALARMS_ORDER_BY_CURRENT_TIMESTAMP = "select * from "+TABLE_ALARM+" ORDER BY alarmDate ASC";
	public static final String SELECT_CHAT = "Select * from "+TABLE_CHAT+"~ order by m_timestamp ASC";
	/**
	 * The inner query takes the 30 newest messages by sorting descending; the outer query sorts
	 * them back to ascending. For example, with timestamps 1 to 100, the inner query yields 100
	 * down to 71 and the result is 71 up to 100.
	 */
	public static final String SELECT_CHAT_HISTORY = "Select * from (Select * from "+TABLE_CHAT+"~ order by m_timestamp DESC limit 30) order by m_timestamp ASC";
	public static final String SELECT_CHAT_ALL = "Select * from "+TABLE_CHAT;
	/**
	 * The parentheses matter because AND binds tighter than OR. Without them, every group alarm
	 * would match whatever its nextAlarmDate.
	 */
	public static final String RETREIVE_SOCIAL_ALARMS = "select * from "+TABLE_ALARM+" WHERE (category = 'social' or category = 'group') and nextAlarmDate>=~ ORDER BY alarmDate ASC";
	/**
	 * There are two markers: ~ is the inclusive upper bound and - is the exclusive lower bound.
	 * This selects nextAlarmDate in the half-open range (lower, upper], ordered by alarmDate.
	 */
	public static final String RETREIVE_ALARMS_BY_NEXTDAY_TIMESTAMP = "select * from "+TABLE_ALARM+" WHERE nextAlarmDate<=~ and nextAlarmDate>- ORDER BY alarmDate ASC";
	public static final String RETREIVE_ALARM_USERS = "select * from "+TABLE_ALARM_USER;
	
	
	// Active alarms by frequency

	public static final String weeklyAlarms = "select * from Alarm where frequeny = 'weekly' and status = 'active'";
	/**
	 * These frequency literals, including every day with its space, must match exactly what is
	 * stored in the frequeny column, and active must match the status value.
	 */
	public static final String monthlyAlarms = "select * from Alarm where frequeny = 'monthly' and status = 'active'";
	public static final String everydayAlarms = "select * from Alarm where frequeny = 'every day' and status = 'active'";
	public static final String yearlyAlarms = "select * from Alarm where frequeny = 'yearly' and status = 'active'";

	/**
	 * This name equals the DATABASE_NAME that DatabaseMgr copies from the app assets into the
	 * databases folder when constructed with isfromAsset set.
	 */
	public static final String COUNTRY_DATABASE_NAME = "ralberex_country_database.db";

	// Eggs amount column
		public static final String EGG_COUNT = "";

		public static final String TICTACS = "";

		public static final String CREATE_TABLE_RALBEREX_SETTINGS = "create table "
				+ TABLE_RALBEREX_SETTINGS + " ( "
				+ " integer primary key autoincrement, " + " text, " + " text, "
				+ ")";

		// Table Create Statements

		// ALARM table create statement
		public static final String CREATE_TABLE_ALARM = "create table "
				+ TABLE_ALARM
				+ " ( "
				+ KEY_ID
				+ " integer primary key autoincrement, "
				+ ALARM_ID
				+ " text, "
				+ ALRAM_NAME
				+ " text, "
				+ DESC
				+ " text, "
				+ DOODLE_ID
				+ " text, "
				+ DOODLE_PATH
				+ " text,"
				+ RINGTONE_ID
				+ " text, "
				+ VIDEO_PATH
				+ " text, "
				+ RINGTONE_PATH
				+ " text,"
				+ ALARM_DATE
				+ " text, "
				+ NEXT_ALARM_DATE
				+ " text, "
				+ ALARM_CATEGORY
				+ " text, "
				+ ALARM_STATUS
				+ " text, "
				+ ALARM_FREQUENCY
				+ " text, "
				+ ALARM_SNOOZE_INTERVAL
				+ " text, "
				+ ALARM_NO_OF_PPL
				+ " text, "
				+ URL_SPECIAL_ALARM
				+ " text, "
				+ IS_RANDOM
				+ " text,"
				+ ALARM_NO_OF_PPL_JOINED
				+ " text, "
				+ ALARM_CREATED_BY
				+ " text, "
				+ ALARM_PRIVACY
				+ " text, "
				+ THUMBNAIL_PATH
				+ " text, "
				+ CONTENT_TYPE
				+ " text, "
				+ SURPRISE_NAME
				+ " text, "
				+ SURPRISE_DESC
				+ " text, "
				+ CONTENT_TEXT + " text, "+CONTENT_ALARM_ID+" text, " + IS_ONLINE + " text, " + TIME_ZONE + " text, " +SELECTED_DAYS+" text, "
						+ACTUAL_DATE+" text"+" );";

		// Ringtone table create statement
		public static final String CREATE_TABLE_RINGTONE = "create table "
				+ TABLE_RINGTONE 
				+ " ( "
				+ SERVER_ID
				+ " integer primary key, "
				+ RINGTONE_NAME
				+ " text, "
				+ RINGTONE_CATEGORY
				+ " text, "
				+ RINGTONE_SUB_CATEGORY
				+ " text, "
				+ RINGTONE_FILE_PATH
				+ " text, "
				+ RINGTONE_FILE_URL 
				+ " text, "
				+ KEY_ASSET_STATUS
				+ " text, "
				+ KEY_ASSET_TYPE_OPEN
				+ " text, "
				+ KEY_ASSET_LEVEL_ID
				+ " text, "
				+ KEY_ASSET_ACHIEVEMENT_ID
				+ " text" 
				+ " )";

		// Doodle table create statement
		public static final String CREATE_TABLE_DOODLE = "create table "
				+ TABLE_DOODLE 
				+ " (  "
				+ SERVER_ID
				+ " integer primary key, "
				+ DOODLE_NAME
				+ " text, "
				+ DOODLE_THUMBNAIL
				+ " text, "
				+ DOODLE_CATEGORY
				+ " text, "
				+ DOODLE_SUB_CATEGORY
				+ " text, "
				+ DOODLE_FILE_PATH
				+ " text, "
				+ DOODLE_FILE_URL 
				+ " text, "
				+ KEY_ASSET_STATUS
				+ " text, "
				+ KEY_ASSET_TYPE_OPEN
				+ " text, "
				+ KEY_ASSET_LEVEL_ID
				+ " text, "
				+ KEY_ASSET_ACHIEVEMENT_ID
				+ " text" 
				+ " )";
		
		// Wink table create statement
		public static final String CREATE_TABLE_WINK = "create table " + TABLE_WINK
				+ " ( " + SERVER_ID
				+ "  integer primary key, " + WINK_NAME + " text, "
				+ WINK_THUMBNAIL + " text, " + WINK_FILE_PATH
				+ " text, " + WINK_FILE_URL + " text, " + WINK_CATEGORY + " text, "
				+ WINK_SUB_CATEGORY + " text, " + KEY_ASSET_STATUS + " text, "
				+ KEY_ASSET_TYPE_OPEN + " text, " + KEY_ASSET_LEVEL_ID + " text, "
				+ KEY_ASSET_ACHIEVEMENT_ID + " text" + " )";

		// Emotion TABLE create statement
		public static final String EMOTION_NAME = "";
		public static final String EMOTION_PACKAGE_ID = "";
		public static final String LEVEL = "";

		public static final String CREATE_TABLE_EMOTION = "create table "
				+ TABLE_EMOTION + " ( " + KEY_ID
				+ " integer primary key autoincrement, " + SERVER_ID + " text, "
				+ EMOTION_NAME + " text, " + EMOTION_PACKAGE_ID + " text, " + IMAGE_FILE_PATH
				+ " text, " + LEVEL + " text )";

		/* InAppPurchase column table */
		public static final String CREATE_TABLE_IN_APP_PURCHASE = "create table "
				+ TABLE_INAPP_PURCHASE + " ( " + KEY_ID
				+ " integer primary key autoincrement, " + SERVER_ID + " text, "
				+ EGG_COUNT + " text, " + ")";

		/* Chat User column table */
		public static final String LAST_MESSAGE = "lastMessage";
		/**
		 * userId is a unique text primary key, and there is no autoincrement id. Inserting the
		 * same userId a second time breaks the constraint, so the ChatUser table holds one row per
		 * user.
		 */
		public static final String CREATE_TABLE_CHAT_USER = "create table "
				+ TABLE_CHAT_USER + " ( " + KEY_USER_ID
				+ " text unique primary key , " + USER_NAME + " text, "
				+ USER_IMAGE_FILE_PATH + " text, " + GENDER + " text"
				+ ");";


	/**
	 * DatabaseMgr.onCreate passes each element to execSQL in array order, and only when the
	 * database is not from assets. This array holds seven create statements; for chat it uses
	 * CREATETABLE_CHAT.
	 */
	public static final String[] RALBEREX_TABLES = { CREATE_TABLE_ALARM,
			CREATE_TABLE_ALARM_USER, CREATE_TABLE_DOODLE, CREATE_TABLE_RINGTONE,
			CREATE_TABLE_WINK, CREATETABLE_CHAT, CREATE_TABLE_CHAT_USER
			 };

	/**
	 * Unlike RALBEREX_TABLES, this array holds bare table names rather than create statements.
	 */
	public static final String[] EXISTED_TABLES = {
			TABLE_ALARM,
			TABLE_ALARM_USER,
			TABLE_DOODLE,
			TABLE_RINGTONE
			};
}
