/*
 * Captures form factor, screen size, package name, manufacturer, model and OS release into one
 * MidAndroidInfo when constructed. For the model it prefers a marketing name read by reflection
 * from system properties and falls back to Build.MODEL. load and lookup both return that same
 * snapshot.
 */
package com.tellelix.config.source;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tellelix.config.ValueSource;
import com.tellelix.config.entity.MidAndroidInfo;

import java.lang.reflect.Method;

public class AndroidInfoSource implements ValueSource<MidAndroidInfo> {
    private final MidAndroidInfo info = new MidAndroidInfo();

    public AndroidInfoSource(Context context){
        // Large and extra-large screen layouts count as tablet; normal and small count as phone.
        info.device = isTablet(context) ? "tablet" : "phone";
        info.resolution = describeResolution(context);
        info.packageName = context.getPackageName();
        info.manufacturer = Build.MANUFACTURER;
        info.model = readMarketingModel();
        info.osVersion = Build.VERSION.RELEASE;
    }

    private static boolean isTablet(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Formats the default display's pixel size as width, space, asterisk, space, height, for
     * example "1080 * 2340". The figures come from getMetrics and follow the current orientation.
     */
    private static String describeResolution(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth + " * " + screenHeight;
    }

    /**
     * 获取手机型号
     */
    private static String readMarketingModel(){
        String model = Build.MODEL;
        try{
            // SystemProperties is a hidden platform class, so it is reached through reflection.
            // Any failure lands in the catch and yields Build.MODEL.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getMethod = cls.getMethod("get", String.class, String.class);

            // Vendor properties are tried in a fixed order. The first value that is neither empty
            // nor the "unknown" default passed to get wins.
            String marketingName = (String)getMethod.invoke(null, "ro.config.marketing_name", "unknown" );
            if(!TextUtils.isEmpty(marketingName) && !"unknown".equals(marketingName)){
                return marketingName;
            }

            marketingName = (String)getMethod.invoke(null, "ro.vivo.market.name", "unknown" );
            if(!TextUtils.isEmpty(marketingName) && !"unknown".equals(marketingName)){ // vivo
                return marketingName;
            }

            marketingName = (String)getMethod.invoke(null, "ro.vendor.oplus.market.name", "unknown" );
            if(!TextUtils.isEmpty(marketingName) && !"unknown".equals(marketingName)){
                return marketingName;
            }

            marketingName = (String)getMethod.invoke(null, "ro.product.marketname", "unknown" );
            if(!TextUtils.isEmpty(marketingName) && !"unknown".equals(marketingName)){
                return marketingName;
            }

            marketingName = (String)getMethod.invoke(null, "ro.zuk.product.market", "unknown" );
            if(!TextUtils.isEmpty(marketingName) && !"unknown".equals(marketingName)){
                return marketingName;
            }

            marketingName = (String)getMethod.invoke(null, "ro.vendor.product.display", "unknown" );
            if(!TextUtils.isEmpty(marketingName) && !"unknown".equals(marketingName)){
                return marketingName;
            }

            return model;
        }catch(Exception e){
            e.printStackTrace();
            return model;
        }
    }

    @Override
    public MidAndroidInfo load(){
        return info;
    }

    @Override
    public MidAndroidInfo lookup(String key){
        // The key is ignored; this returns the same snapshot as load.
        return load();
    }
}
