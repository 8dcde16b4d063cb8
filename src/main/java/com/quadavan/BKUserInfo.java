/*
 * Holds key names and byte codes for describing a user. getFieldDataType classifies a value by its
 * runtime class into one of the DataTypes codes.
 */
package com.quadavan;

public class BKUserInfo {

	/**
	 * Codes returned by getFieldDataType; it never returns OBJECT.
	 */
	public interface DataTypes{
		byte INT = 0;
		byte STRING = 1;
		byte OBJECT = 2;
		byte BOOL = 3;
		byte DOUBLE = 4;
	}

	/**
	 * Example: 5L gives INT, 3.5f gives DOUBLE, true gives BOOL. A String, any other object, or
	 * null gives STRING, because instanceof is false for null.
	 */
	public static byte getFieldDataType(Object object){
		byte filedType = DataTypes.STRING;
		// Long values are folded into the INT code together with Integer.
		if(object instanceof Integer || object instanceof Long){
			filedType = DataTypes.INT;
		}
		else if(object instanceof Float || object instanceof Double){
			// Float and Double both map to the DOUBLE code.
			filedType = DataTypes.DOUBLE;
		}
		else if(object instanceof Boolean){
			filedType = DataTypes.BOOL;
		}
		return filedType;
	}

	/**
	 * set of data field and values for a user.
	 */
	public interface BKUserData {

		/**
		 * String keys for the user profile fields.
		 */
		String FIRST_NAME = "firstName";
		String MIDDLE_NAME = "middleName";
		String LAST_NAME = "lastName";
		String EMAIL = "email";
		String LOCALE_CODE = "localeCode";
		String LANGUAGE = "language";
		String GENDER = "gender";
		String PHONE = "phone";
		String MARITAL_STATUS = "maritalStatus";
		String USER_NAME = "userName";
		String QUALIFICATION = "qualification";
		String OCCUPATION = "occupation";
		String AGE = "age";
		
		String OTHERS = "others";
		String SEXUAL_ORIENTATION = "orientation";

	}

	/**
	 * Keys naming the external account ids linked to a user.
	 */
	public interface BKExternalIds{
		String GCM = "gcm";
		String FACEBOOK = "facebook";
		String TWITTER = "twitter";
		String GOOGLEPLUS = "googleplus";
		String LINKEDIN = "linkedin";
		String ENTERPRISE_UID = "enterpriseuid";
		String APPUID = "appuid" ;
		String INSTAGRAM = "instagramID";
		String FOURSQUARE = "foursquare";
		String PINTEREST = "pinterest";
		String ADVERTISING_ID = "advertisingid";
	}

	/**
	 * Byte codes for gender values.
	 */
	public interface BKGender {
		
		byte MALE = 1;
		byte FEMALE = 2;
		byte OTHERS = 3;
	}
	
	public interface BKSexualOrientation {
		
		byte MALE = 1;
		byte FEMALE = 2;
		byte OTHERS = 3;
	}
	
	public interface BKMaritalStatus {
		
		/**
		 * Byte codes for marital status values.
		 */
		byte SINGLE = 1;
		byte ENGAGED = 2;
		byte MARRIED = 3;
		byte WIDOW = 4;
		byte DIVORCED = 5;
		byte WIDOWER = 4;
	}
	
	public interface BKUserDOBdata {

		/**
		 * Keys for the day, month and year parts of a date of birth.
		 */
		String DAY = "day";
		String MONTH = "month";
		String YEAR = "year";

	}

	public interface BadgeInfo {

		String NAME = "name";
		String TITLE = "title";
		String DESC = "desc";
		String STATUS = "status";
		String IMAGE = "image";
		String CAMPAIGN_NAME = "campaignName";
		String TAGS = "tags";
		String ID = "";

	}

}
