/*
 * Holds the SQL that creates every table of a new database, run in array order by
 * DatabaseHelper.onCreate.
 */
package com.quadavan.database;

/**
 * DatabaseHelper and DatabaseProvider implement this, so both use CREATE_STATEMENTS without
 * qualification.
 */
public interface SchemaDefinitions {
	/**
	 * Inbox is keyed by (MessageID, appuid), Activities references that pair with ON DELETE
	 * CASCADE, and ActivityTags references Activities through ActSLNo. Deleting an Inbox row
	 * therefore removes its activities and then their tags, but only while foreign keys are on.
	 * New tables already carry columns that upgrade steps add, such as Analytics.State and
	 * EventName, Badges.tags and the Activities skip and session counters. ActSLNo, TagSLNo and
	 * badgeId have no declared type.
	 */
	public final static String[] CREATE_STATEMENTS = new String[] {
			"CREATE TABLE IF NOT EXISTS Inbox(MessageID TEXT" + " ," + " MsgStatus TEXT"
					+ " ," + " Title TEXT" + " ," + " Date TEXT" + " ," + " InsertedDate TEXT" + " ,"
					+ " appuid TEXT" + " "+
					 ", PRIMARY KEY (MessageID, appuid)" + ")",
			"CREATE TABLE IF NOT EXISTS ActivityResponses(SessionID TEXT" + " ,"
					+ " ActivityResponse TEXT" + " )",
			"CREATE TABLE IF NOT EXISTS Analytics(SessionID TEXT" + " ," + " EventID TEXT"
					+ " ," + " EventType TEXT" + " ," + " EventSubType TEXT" + " ," + " String TEXT"
					+ " ," + " StartTime TEXT" + " ," + " EndTime TEXT" + " ," + " Location TEXT"
					+ " ," + " State INT"+ " ," + " EventName TEXT" + " )",
			"CREATE TABLE IF NOT EXISTS Activities(ActSLNo PRIMARY KEY" + " ," + " ActID TEXT"
					+ " ," + " ActType TEXT" + " ," + " ActStatus TEXT" + " ," + " MessageID TEXT"
					+ " ," + " CampaignID TEXT" + " ," + " ActivityData TEXT" + " ,"
					+ " CurrentSession INT" + " ," + " RepeatCount INT" + " ," + " SkipCount INT"
					+ " ," + " ConsiderSkip INT" + " ," + " ActName TEXT" + " ," + " vInboxFlag INT"
					+ " ," + " ruleId TEXT" + " ," + " allUsers INT" + " ," + " appuid TEXT" + " ,"
					+ "  FOREIGN KEY (MessageID, appuid) REFERENCES Inbox(MessageID, appuid) ON DELETE CASCADE" + " "
					+ ")",
			"CREATE TABLE IF NOT EXISTS ActivityTags(TagSLNo PRIMARY KEY" + " ," + " ActSLNo TEXT"
					+ " ," + " ActID TEXT" + " ," + " ActTag TEXT" + " ,"
					+ "  FOREIGN KEY (ActSLNo) REFERENCES Activities(ActSLNo) ON DELETE CASCADE" + " "
					+ ")",
			  "CREATE TABLE IF NOT EXISTS UserInfo(fieldDataType INT" + " ,"
					+ " fieldType INT" + " ," + " fieldKey TEXT" + " ," + " fieldValue TEXT" + " ,"
					+ " updatedTime INTEGER" + " ," + " appuid TEXT" + " ,"
					+ " serverUploadTime INTEGER" + " )",
			"CREATE TABLE IF NOT EXISTS BKPreferences(AppId TEXT" + " ," + " OwnerId TEXT" + " ,"
					+ " AppStatus TEXT" + " )",
			"CREATE TABLE IF NOT EXISTS Badges(badgeId PRIMARY KEY" + " ," + " badgeDesc TEXT"
					+ " ," + " badgeImage TEXT" + " ," + " name TEXT" + " ," + " title TEXT" + " ,"
					+ " badgeImageName TEXT" + " ," + " tags TEXT" + " ," + " status INT" + " ,"
					+ " achievedTime INT" + " ," + " campaignName TEXT" + " )",
			"CREATE TABLE IF NOT EXISTS BKRuleEngine(aggDef TEXT" + " ," + " aggMap TEXT" + " ,"
					+ " aggValues TEXT" + " ," + " rules TEXT" + " ," + " rulesJS TEXT" + " ,"
					+ " userId TEXT" + " )",
			"CREATE TABLE IF NOT EXISTS EventMap(eventName TEXT" + " ," + " eventSubType TEXT" + " "
					+ ")" };

}
