/*
 * Base for analytics channels. Subclasses answer four abstract questions, and isEnabled combines
 * two of them. The helpers read this app's manifest meta-data and flatten parameter maps into a
 * Bundle or a JSONObject. Both conversions store every value as String.valueOf, so a null value
 * becomes the text null and numbers lose their type.
 */
package com.tormerel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePlugin implements AnalyticsChannel {
    // 需要自定义插件的宿主App在 meta-data 中声明了相关key
    // 例如 <meta-data android:name="ad_key" android:value="true"/> 不区分值的大小写
    private Object getMetaData(Context context, String key) {
        // Returns null when the package lookup fails, the app has no meta-data or the key is absent.
        Object metaVal = null;
        try {
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) metaVal = appInfo.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaVal;
    }
    /**
     * Each entry becomes a string extra; for example, 3 is stored as "3" and can be read back only
     * with getString.
     */
    public Bundle toBundle(HashMap<String,Object> parameters){
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            bundle.putString(entry.getKey(),String.valueOf(entry.getValue()));
        }
       return bundle;
    }
    /**
     * Returns null both for an absent key and for a key mapped to null, so callers cannot tell the
     * two apart.
     */
    public Object getFromMap(HashMap map,String key){
        if (map.containsKey(key)){
            return map.get(key);
        }
        return null;
    }

    public JSONObject toJson(HashMap<String,Object> parameters) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            try {
                json.put(entry.getKey(),String.valueOf(entry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public abstract boolean isSupport();
    public abstract boolean isTurnOff(Context context);
    public abstract String getSdkName();
    public abstract String getSdkTag();

    /**
     * True only when both isSupport and isTurnOff return true. Each is called twice, once for the
     * log lines and once for the result, so they should have no side effects.
     */
    public boolean isEnabled(Context context){
        Log.i("egmc",Thread.currentThread().getStackTrace()[3]+"===>");
        Log.i("egmc",getSdkTag()+"  isSupport = "+isSupport());
        Log.i("egmc","isTurnoff = "+isTurnOff(context));
        return isSupport()&&isTurnOff(context);
    }

    /**
     * Compares the value's text ignoring case, so a manifest true (stored as a Boolean) and the
     * string TRUE both pass, while a missing key or any other value gives false.
     */
    public boolean isMetaTrue(Context context,String key){
        Object val = getMetaData(context,key);
        if (val == null){
            return false;
        }
        if (val.toString().equalsIgnoreCase("true")){
            return true;
        }else {
            return false;
        }
    }

    public String getMetaString(Context context,String key){
        if (TextUtils.isEmpty(key)){
            return null;
        }
        String result = null;
        Object val = getMetaData(context,key);
        if (val != null){
            // A boolean or number value comes back as its text, such as "true" or "1".
            result = val.toString();
        }
        return result;
    }

}
