/*
 * Implements the MidApplication.IMidApplication lifecycle hooks with empty bodies, so each
 * callback, from attach and create through configuration, memory and terminate, does nothing.
 */
package com.tellelix.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tellelix.MidApplication;

public class MidSdkApplication implements MidApplication.IMidApplication {
    @Override
    public void onMidTerminate() {

    }

    @Override
    public void onMidLowMemory() {

    }

    @Override
    public void onMidTrimMemory(int level) {

    }

    @Override
    public void onMidConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onMidCreate(Application application) {

    }

    @Override
    public void onMidAttachBaseContext(Context base) {

    }
}
