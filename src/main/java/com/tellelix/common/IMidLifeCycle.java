/*
 * Mirrors the Android Activity callbacks so a component can be driven by its host activity. These
 * cover creation, resume, pause and destruction, state saving and restoring, configuration
 * changes, new intents, activity results, focus, window attachment and permission results.
 * MidBaseChannelApi holds one through setLifeCycle and getLifeCycle.
 */
package com.tellelix.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IMidLifeCycle {
    void onCreate(Context context, Bundle savedInstanceState);
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onSaveInstanceState(Bundle outState);
    void onRestoreInstanceState(Bundle savedInstanceState);
    void onConfigurationChanged(Configuration newConfig);
    void onBackPressed();
    void finish();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onWindowFocusChanged(boolean hasFocus);
    void onAttachedToWindow();
    void onRequestPermissionsResult(int requestCode, String[] strings, int[] ints);
}
