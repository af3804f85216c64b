/*
 * Relays Android activity callbacks to the channel API's lifecycle object, and each forward does
 * nothing when getApi().getLifeCycle() returns null. onCreate, onPause and onResume also reach the
 * event API, and onCreate first sets up logging, dialogs and the central config request.
 * Permission results go to MidPermissionHelper before the lifecycle object.
 */
package com.tellelix.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tellelix.common.MidDialog;
import com.tellelix.common.MidPermissionHelper;
import com.tellelix.config.ConfigManager;
import com.tellelix.log.MidLog;

public final class LifeCycleApi extends ApiManager {

    public static void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Each forward reads getLifeCycle() again for the call, so it follows whatever the channel
        // API currently returns.
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onActivityResult(requestCode, resultCode, data);
    }

    public static void forwardRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handled by the helper even when no lifecycle object exists.
        MidPermissionHelper.handleResult(requestCode, permissions, grantResults);
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void forwardNewIntent(Intent intent) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onNewIntent(intent);
    }

    public static void forwardConfigurationChanged(Configuration newConfig) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onConfigurationChanged(newConfig);
    }

    public static void forwardRestoreInstanceState(Bundle savedInstanceState) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onRestoreInstanceState(savedInstanceState);
    }

    public static void forwardWindowFocusChanged(boolean hasFocus) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onWindowFocusChanged(hasFocus);
    }

    public static void forwardSaveInstanceState(Bundle outState) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onSaveInstanceState(outState);
    }

    public static void forwardFinish() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().finish();
    }

    public static void forwardAttachedToWindow() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onAttachedToWindow();
    }

    public static void forwardBackPressed() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onBackPressed();
    }

    public static void forwardDestroy() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onDestroy();
    }

    public static void forwardRestart() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onRestart();
    }

    public static void forwardStart() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onStart();
    }

    public static void forwardStop() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onStop();
    }

    public static void onCreate(Context context, Bundle bundle) {
        // Logging and dialogs get the context before any request or forward in this method runs.
        MidLog.init(context);
        MidDialog.init(context);
        // Requests the central config through MidAppConfig; the timers in ActivationApi and
        // EventApiDelegate read it back from ConfigManager and treat a null config as not ready.
        ConfigManager.getInstance().requestCenterConfig(getFactory().getRequest("MidAppConfig"));
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onCreate(context, bundle);
        // Called without a null check, after the lifecycle object's onCreate.
        getEventApi().onCreate(context, bundle);
    }

    public static void onPause() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onPause();
        // Lifecycle object first, then the event API, the same order as onResume.
        getEventApi().onPause();
    }

    public static void onResume() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onResume();
        getEventApi().onResume();
    }
}
