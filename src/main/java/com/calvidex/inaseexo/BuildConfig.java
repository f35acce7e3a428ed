package com.calvidex.inaseexo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calvidex.wehelsame";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "A.a4";
  // Field from default config.
  public static final int VERSION_CODE = 5;
}
