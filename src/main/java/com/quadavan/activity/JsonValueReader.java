/*
 * Lenient readers for JSONObject values that return a default of 0, "" or false instead of
 * throwing when a key is missing or holds the wrong type.
 */
package com.quadavan.activity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonValueReader {
	
	public JsonValueReader() {
	}
	
	/**
	 * Accepts an Integer or a numeric String: "42" gives 42, while "4.2", a Long or a Double give
	 * 0.
	 */
	public static int getInt(JSONObject object,String key) throws JSONException{
		int intValue=0;
		if(object.has(key)){
			if(object.get(key)!=null){
				if(object.get(key) instanceof Integer){
					intValue=object.getInt(key);
				}
				else if(object.get(key) instanceof String){
					try{
						intValue=Integer.parseInt(object.getString(key));
					}catch (Exception e) {
						intValue=0;
					}
				}
			}
		}
		return intValue;
	}
	
	/**
	 * Non-string values such as numbers give "" rather than being converted.
	 */
	public static String getString(JSONObject object, String key)
			throws JSONException {
		String stringValue = "";
		if (object.has(key)) {
			if (object.get(key) != null && object.get(key) instanceof String) {
				stringValue = object.getString(key);
			}
		}
		return stringValue;
	}
	
	public static boolean getBoolean(JSONObject object, String key)
			throws JSONException {
		boolean isValue = false;
		if (object.has(key)) {
			if (object.get(key) != null && object.get(key) instanceof Boolean) {
				isValue = object.getBoolean(key);
			}
		}
		return isValue;
	}

	/**
	 * Unlike the other readers, this still throws JSONException when the value cannot be converted
	 * to a number.
	 */
	public static double getDouble(JSONObject object, String key)
			throws JSONException {
		double doubleValue = 0;
		if (object.has(key)) {
			if (object.get(key) != null) {
				doubleValue = object.getDouble(key);
			}
		}
		return doubleValue;
	}

	/**
	 * Any value is read through toString(), so 7 and "7" both give 7, while 7.5 or "abc" give 0.
	 */
	public static int getIntFromString(JSONObject object, String key) throws JSONException {
		int value = 0;
		if (object.has(key)) {
			Object valueObject = object.get(key);
			String valueStr = valueObject.toString();
			if (valueStr != null && !valueStr.isEmpty()) {
				try {
					value = Integer.parseInt(valueStr);
				} catch (Exception e) {
					value = 0;
				}
			}
		}
		return value;
	}
}
