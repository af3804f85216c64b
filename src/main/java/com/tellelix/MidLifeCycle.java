/*
 * Forwards Activity lifecycle callbacks from the IMidLifeCycle contract to the LYSDK singleton,
 * fetching the instance through getInstance() on each call and passing arguments through
 * unchanged. onCreate, onSaveInstanceState, onRestoreInstanceState, onAttachedToWindow and finish
 * have empty bodies, so those events never reach LYSDK.
 */
package com.tellelix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ly.sdk.LYSDK;
import com.tellelix.common.IMidLifeCycle;

/**
 * 游戏生命周期转发
 */
public class MidLifeCycle implements IMidLifeCycle {
    /**
     * Left empty, so LYSDK receives no create event and no saved state from this adapter.
     */
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        LYSDK.getInstance().onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        LYSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The Android plural callback name maps onto LYSDK's singular onRequestPermissionResult;
        // the request code, permission array and grant array pass through as given.
        LYSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        LYSDK.getInstance().onResume();
    }

    @Override
    public void onPause() {
        LYSDK.getInstance().onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LYSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LYSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRestart() {
        LYSDK.getInstance().onRestart();
    }

    @Override
    public void onStop() {
        LYSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        LYSDK.getInstance().onDestroy();
    }

    /**
     * Empty, so finishing the Activity is not reported to LYSDK by this adapter; the destroy event
     * is forwarded by onDestroy above.
     */
    @Override
    public void finish() {

    }

    @Override
    public void onBackPressed() {
        LYSDK.getInstance().onBackPressed();
    }
}
