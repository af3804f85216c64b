/*
 * HOST and HOST_B are read once, when the class initializes, from the manifest meta-data through
 * Point.mContext; the path getters join HOST with fixed API paths.
 */
package com.tormerel.jtlyanalyticsV2.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tormerel.jtlyanalyticsV2.Point;

/**
 * The analytics servers and fixed values. The hosts come from the manifest meta-data
 * ANALYTICS_HOST and ANALYTICS_HOST_B when the app sets them.
 */
public class Config {
    public static final String SDKSERVERTYPE = "CMGE";
    public static final String OS = "ANDROID";
    public static final String LOGTAG = "JtlyAnalytics";
    /**
     * Fixed at class load: if Point.mContext is still null then, the NullPointerException is
     * caught, and the default stays for the life of the process.
     */
    public static final String HOST = setting("ANALYTICS_HOST", "https://analytics.gameportal.example");
    public static final String HOST_B = setting("ANALYTICS_HOST_B", "https://analytics.gamemirror.example");

    public static String getTimeReportPath() {
        // Ends with "?" so that a caller can append the query string.
        return HOST + "/api/anti-addiction/duration/report?";
    }

    public static String getDeviceIDPath() {
        return HOST + "/api/device/id";
    }

    public static String getPointPath() {
        return HOST + "/track/sdk/client/behavior";
    }

    private static String setting(String key, String defaultValue) {
        Context context = Point.mContext;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString gives null for a missing key or a non-string value, and either case
            // falls back to the default.
            String value = info.metaData == null ? null : info.metaData.getString(key);
            return value == null ? defaultValue : value;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
