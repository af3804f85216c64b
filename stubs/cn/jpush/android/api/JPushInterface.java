/*
 * init saves one random registration id, only when consent is on and none is saved yet.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.api.utils.JCollectionAuth;

import java.util.UUID;

/**
 * Stand-in for JPush's entry point (the JPush SDK is not served here): once collection is
 * allowed, init registers this install under an id kept for later starts.
 */
public class JPushInterface {
    private static final String PREFS = "jpush_standin";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (JCollectionAuth.isAuth() && !prefs.contains("registration_id")) {
            prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }
}
