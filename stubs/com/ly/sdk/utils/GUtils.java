/*
 * Reads device facts from Android; the device id is the Android ID, and no active network gives
 * null.
 */
package com.ly.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

/**
 * Stand-in for the LY channel SDK's device utilities (not served here), read from the platform.
 */
public class GUtils {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceID(Context context) {
        return getAndroidId(context);
    }

    public static String getWebViewUA(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getPhoneMod(Context context) {
        return Build.MODEL;
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? null : info.getTypeName();
    }
}
