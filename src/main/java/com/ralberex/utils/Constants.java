/*
 * Integer request codes for permission requests and for the permission settings screen; each value
 * is distinct.
 */
package com.ralberex.utils;

public class Constants
{
	public static int READ_WRITE = 5001;
	public static int REQUEST_PERMISSION_SETTING = 4001;
	public static int CAMERA_PERMISSION = 5002;
	public static final int RECORD_PERMISSION = 5003;
	public static int CONTACT_PERMISSION =5004;
	public static int ACCOUNTS_PERMISSION =5005;

}
