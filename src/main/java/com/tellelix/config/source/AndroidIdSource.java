/*
 * Reads the ANDROID_ID secure setting once at construction and returns it from both load and
 * lookup, so the lookup key has no effect.
 */
package com.tellelix.config.source;

import android.content.Context;
import android.provider.Settings;

import com.tellelix.config.ValueSource;

public class AndroidIdSource implements ValueSource<String> {

    private final String androidId;

    public AndroidIdSource(Context context) {
        androidId = readAndroidId(context);
    }

    private String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    @Override
    public String load() {
        return androidId;
    }

    @Override
    public String lookup(String key) {
        return androidId;
    }
}
