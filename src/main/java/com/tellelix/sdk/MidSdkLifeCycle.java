package com.tellelix.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tellelix.api.ApiManager;
import com.tellelix.common.IMidLifeCycle;
import com.tellelix.forum.IMidForum;

/**
 * The account SDK's share of the game activity's lifecycle: activity results go to the forum,
 * whose share page answers through one.
 */
public class MidSdkLifeCycle implements IMidLifeCycle {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IMidForum forum = ApiManager.getApi().getMidForum();
        if (forum != null) {
            forum.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] ints) {
    }
}
