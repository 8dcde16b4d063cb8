package com.ralberex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralberex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "4.7";
  // Fields from build type: release
  public static final String BK_APP_ID = "YOUR_BK_APP_ID";
  public static final String BK_OWNER_ID = "YOUR_BK_OWNER_ID";
  public static final boolean IS_LOGS_ENABLE = false;
}
