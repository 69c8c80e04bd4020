package com.solbetia.xcfd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solbetia.xcfd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 15010;
  public static final String VERSION_NAME = "1.5.1";
  public static final String API_URL = "https://api-v2.trading-app.example/api/v2/";
  public static final String WILDDOG_URL = "https://YOUR_WILDDOG_APP_ID.wilddogio.com";
  public static final String K_LINE_URL = "https://www.trading-app.example/";
  public static final boolean IS_DEBUG = false;
  public static final String BUILD_TIME = "16110311";
}
