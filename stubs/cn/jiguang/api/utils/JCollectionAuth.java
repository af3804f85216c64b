/*
 * Keeps the consent flag only in a static field.
 */
package cn.jiguang.api.utils;

import android.content.Context;

/**
 * Stand-in for JCore's data-collection consent (the JPush SDK is not served here).
 */
public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean value) {
        auth = value;
    }

    public static boolean isAuth() {
        return auth;
    }
}
