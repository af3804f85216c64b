/*
 * Exposes the application's manifest meta-data bundle by key; load always returns null, so callers
 * use lookup.
 */
package com.tellelix.config.source;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tellelix.config.ValueSource;

public class MetaDataSource implements ValueSource<String> {

    private Bundle metaData;

    public MetaDataSource(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String load() {
        return null;
    }

    @Override
    public String lookup(String key) {
        String value = null;
        if(metaData != null && metaData.containsKey(key)){
            Object obj = metaData.get(key);
            // Non-string values are converted with toString, so an integer entry 5 comes back as
            // "5".
            if (obj != null) value = obj.toString();
        }
        return value;
    }
}
