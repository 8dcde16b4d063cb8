package com.quadavan.database;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Callback that receives the rows of a database request.
 */
public interface ResultCallback {
	/**
	 * Called with the result rows of a request.
	 * 
	 * @param reqValues
	 * @param requestType
	 * @param statusCode
	 */
	
	public void onResult(ArrayList<ContentValues> reqValues, byte requestType, int statusCode);
}
