package com.ly.sdk.utils;

/**
 * Stand-in for the LY channel SDK's version info (not served here).
 */
public class SdkInfo {
    public static String sdkVersion = "";
}
