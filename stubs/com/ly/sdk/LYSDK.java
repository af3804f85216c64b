package com.ly.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Stand-in for the LY channel SDK's entry point (not served here): a single instance that
 * receives the game's lifecycle calls and does nothing with them.
 */
public class LYSDK {
    private static final LYSDK instance = new LYSDK();

    public static LYSDK getInstance() {
        return instance;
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
