/*
 * Every lifecycle call is empty, the channel is always 0, and every parameter lookup gives null,
 * since the map is never filled.
 */
package com.ly.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Stand-in for the LY channel SDK's entry point (not served here): a single instance that
 * receives the game's lifecycle calls and does nothing with them.
 */
public class LYSDK {
    private static final LYSDK instance = new LYSDK();

    private final SDKParams params = new SDKParams();

    public static LYSDK getInstance() {
        return instance;
    }

    /** The channel this build belongs to; 0 outside the LY channel. */
    public int getCurrChannel() {
        return 0;
    }

    public SDKParams getSDKParams() {
        return params;
    }

    /** The channel parameters; none are configured outside the LY channel. */
    public static class SDKParams {
        private final java.util.Map<String, String> values = new java.util.HashMap<>();

        public String getString(String key) {
            return values.get(key);
        }
    }

    public void onStart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }
}
