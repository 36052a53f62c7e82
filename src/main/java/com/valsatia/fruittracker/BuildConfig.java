package com.valsatia.fruittracker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valsatia.appletracker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appletracker";
  public static final int VERSION_CODE = 191;
  public static final String VERSION_NAME = "1.191";
}
