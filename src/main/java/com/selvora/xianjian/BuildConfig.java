package com.selvora.xianjian;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xxjhjwq.bytedance.gamecenter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zsyjg";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "2.0.3.0";
}
