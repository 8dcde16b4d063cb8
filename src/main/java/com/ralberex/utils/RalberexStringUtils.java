/*
 * String helpers that fill '~' and '-' placeholders in message templates, parse status strings,
 * shorten counts to k/m/b form, check message and comment lengths and validate URLs.
 */
package com.ralberex.utils;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Pattern;

public class RalberexStringUtils {

	public final static int MESSAGE_MAX_CHAR=2000;
	public final static int COMMENTS_MAX_CHAR=1399;
	public final static char STR_INVALID_CHAR = '~';
	public final static char STR_INVALID_TIME_CHAR = '-';
    private static int THOUSAND = 1000;
    private static int MILLION = THOUSAND * THOUSAND;
    /**
     * 1,000,000,000 still fits in an int, so none of these products overflow.
     */
    private static int BILLION = MILLION * THOUSAND;
	
	/**
	 * Each value replaces the first '~' still left, in order, so "~ liked ~" with ["A","B"] gives
	 * "A liked B".
	 */
	public static String getString(String message, String[] values) {
		String str = message;
		for (int i = 0; i < values.length; i++) {
			str = getString(str,values[i]);
		}
		return str;
	}

	public static String getString(String message, String value) {
		// The message must contain '~'; when it doesn't, index is -1 and substring throws.
		int index = message.indexOf(STR_INVALID_CHAR);
		String startStr = message.substring(0, index);
		String endStr = message.substring(index + 1, message.length());
		return startStr + value + endStr;
	}

	/**
	 * Requires a '~' before a '-', so "~ sent at -." with "A" and "5pm" gives "A sent at 5pm.".
	 */
	public static String getString(String message, String value, String time) {
		int index = message.indexOf(STR_INVALID_CHAR);
		int index1 = message.indexOf(STR_INVALID_TIME_CHAR);
		String startStr = message.substring(0, index);
		String middleString = message.substring(index + 1, index1);
		String endString = message.substring(index1 + 1, message.length());
		return startStr + value + middleString + time + endString;
	}

	public static String removeInvalidChar(String value) {
		// Drops the last character; an empty value throws.
		return value.toString().substring(0, value.toString().length() - 1);

	}

	public static String getString(String message, int value) {
		return getString(message, value + "");
	}

	/**
	 * Parses the digits after the first three characters, so "abc12" gives 12; a null or empty
	 * status gives 0.
	 */
	public static Integer splitStatus(String status) {
		return !TextUtils.isEmpty(status) ? Integer.parseInt(status.substring(3,
				status.length())) : Integer.valueOf(0);
	}

	public static String splitFetchCountStatus(String status) {
		// Returns the second space-separated token, so "fetched 25 items" gives "25".
		return !TextUtils.isEmpty(status) ? status.split(" ")[1] : "";
	}

	/**
	 * Keeps one decimal by cutting, not rounding: 2,345,678 becomes "2.3m" and 1500 becomes
	 * "1.5k". The comparisons are strict, so 1000 itself prints as "1000".
	 */
	public static String displayNumberFormat(int value) {
		double doubleValue = value;
		String number ="0";
		if(value>BILLION){
			number =doubleValue/BILLION+"";
			number = number.substring(0, number.indexOf(".")+2)+"b";
		} else if (value > MILLION) {
			number =doubleValue/MILLION+"";
			number = number.substring(0, number.indexOf(".")+2)+"m";
		} else if (value > THOUSAND) {
			number = doubleValue/THOUSAND+"";
			number = number.substring(0, number.indexOf(".")+2)+"k";
		}else if (value <= THOUSAND){
			number = doubleValue+"";
			// The ".0" of the double's text is cut off, so 999 gives "999"; zero and negative
			// values also take this branch.
			number = number.substring(0, number.indexOf("."));
		}
		return number;
	}

	/* To validate message string*/
	public static boolean messageValidation(String status) {
		// Leading and trailing spaces are not counted toward the limit.
		return status.trim().length()<=MESSAGE_MAX_CHAR;
	}

	/* To validate comment string*/
	public static boolean commentValidation(String status) {
		return status.trim().length()<=COMMENTS_MAX_CHAR;
	}

    /**
     * A URL is valid only when it parses as a URL and also converts to a URI.
     */
    public static boolean isValidURL(String pUrl) {

        boolean valid = false;
        URL u = null;

        try {
            u = new URL(pUrl);
        } catch (MalformedURLException e) {
            return valid;
        }

        try {
            u.toURI();
            valid = true;
        } catch (URISyntaxException e) {
        }

        return valid;

    }

	/**
	 * Returns false only when the string is made up entirely of letters and spaces; anything else,
	 * including the empty string, gives true.
	 */
	public static boolean isNumberOrAlphaNumaric(String str){
		if(Pattern.matches("[a-zA-Z ]+", str)){
			if(Pattern.matches("[0-9]+", str)){
				return true;
			}
			return false;
		}
		return true;
	}
}
