/*
 * Two process-wide stores under shared key constants. An in-memory map holds objects for the life
 * of the process, and a SharedPreferences file holds primitives and strings. The in-memory part
 * works at any time. Every shared-preference method goes through the static handle that init sets,
 * so init must run before any of them or they throw NullPointerException.
 */
package com.tellelix.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MidCache {
    /*open key*/
    public static final String MID_CONFIG_UUID = "mid.config.uuid";
    public static final String MID_OAID_IDFA = "mid.oaid.odfa";
    public static final String IS_MYSELF = "mid.is.myself";
    public static final String MID_LOGIN_INFO = "mid_login_info";
    public static final String MID_REAL_NAME_INFO_KEY = "mid_real_name_info";
    public static final String MID_ACCESS_TOKEN = "mid_access_token";
    public static final String MID_EVENT_INFO = "mid_event_info";
    public static final String IS_AGREEMENT_KEY = "mid.agreement.flag";
    public static final String IS_PROTOCOL_KEY = "mid.protocol.flag";

    public static final String IS_SHOW_CUSTOM_PROTOCOL = "mid.custom.protocol";
    @Deprecated
    public static final String MID_CONFIG_INFO_KEY = "mid_config_info";
    private static final String FILE_NAME = "midsdk_cache";
    private final static Map<String, Object> cacheMap = new HashMap<>();
    private static SharedPreferences mShared;
    private MidCache() {
    }

    public static <O> void setCache(final String key, O object) {
        cacheMap.put(key, object);
    }

    /**
     * Returns null when the key is absent, the stored value is null, or the value is not an
     * instance of cls. Example: a String stored under a key and read with Integer.class yields
     * null rather than a ClassCastException.
     */
    public static <O> O getCache(final String key, final Class<O> cls) {
        if (cacheMap.containsKey(key)) {
            final Object data = cacheMap.get(key);
            if (data != null && cls.isAssignableFrom(data.getClass())) {
                return (O) data;
            }
        }
        return null;
    }

    /**
     * Unchecked variant; null means either a missing key or a stored null.
     */
    public static Object getCache(String key) {
        if (cacheMap.containsKey(key)) {
            return cacheMap.get(key);
        }
        return null;
    }

    /**
     * Each call replaces the handle; every later read and write goes to the file named by
     * FILE_NAME.
     */
    synchronized public static void init(Context context) {
        mShared = context.getSharedPreferences(
                FILE_NAME,
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * Each write uses apply, so it is saved to disk asynchronously and a failure is not reported
     * to the caller.
     */
    public static void putSharedInt(String key, int value) {
        mShared.edit().putInt(key, value).apply();
    }

    public static void putSharedLong(String key, long value) {
        mShared.edit().putLong(key, value).apply();
    }

    public static void putSharedFloat(String key, float value) {
        mShared.edit().putFloat(key, value).apply();
    }

    public static void putSharedString(String key, String value) {
        mShared.edit().putString(key, value).apply();
    }

    public static void putSharedBoolean(String key, boolean value) {
        mShared.edit().putBoolean(key, value).apply();
    }

    public static void removeShared(String key) {
        mShared.edit().remove(key).apply();
    }

    public static boolean getSharedBoolean(String key) {
        return mShared.getBoolean(key, false);
    }

    public static boolean getSharedBoolean(String key, boolean defValue) {
        return mShared.getBoolean(key, defValue);
    }


    /**
     * Missing keys read as -1 for long, float and int, false for boolean unless a default is
     * given, and null for strings, so a stored -1 cannot be told apart from an absent value.
     */
    public static long getSharedLong(String key) {
        return mShared.getLong(key, -1L);
    }

    public static float getSharedFloat(String key) {
        return mShared.getFloat(key, -1);
    }

    public static String getSharedString(String key) {
        return mShared.getString(key, null);
    }

    public static int getSharedInt(String key) {
        return mShared.getInt(key, -1);
    }

}
