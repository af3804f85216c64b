/*
 * Forwards events and user properties to the ThinkingAnalytics SDK. init reads the app id and
 * server URL with getMetaString, creates the shared SDK instance, and identifies the device with
 * BaseDataManager's persisted local UUID. If the channel is disabled or either value is blank,
 * sdkInstance stays null and every later track or property call returns early. Each event is sent
 * as the full DeviceInfoJsonBuilder field set with the caller's options laid over it.
 */
package com.tormerel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.tormerel.jtlyanalyticsV2.PropertiesType;
import com.tormerel.jtlyanalyticsV2.utils.AssetsUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsChannel extends BasePlugin {
    public static String appId;
    public static String serverUrl;
    public static final String ENABLE_CONFIG_KEY = "THINKINGANALYTICS_ENABLE_CONFIG";
    public static final String APP_ID_KEY = "TA_APP_ID";
    public static final String SERVER_URL_KEY = "TA_SERVER_URL";
    /**
     * Static, so every channel object shares one SDK instance; it is null until init gets past
     * both early returns.
     */
    public static ThinkingAnalyticsSDK sdkInstance;

    /**
     * Reads the app id and server url; returns true when either is missing.
     */
    private boolean loadConfig(Context context) {
        appId = getMetaString(context, APP_ID_KEY);
        serverUrl = getMetaString(context, SERVER_URL_KEY);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverUrl)) {
            return true;
        }
        return false;
    }

    @Override
    public String getSdkName() {
        return "ThinkingAnalytics";
    }

    @Override
    public String getSdkTag() {
        return "ThinkingAnalytics";
    }

    @Override
    public boolean isSupport() {
        // Counts as supported only when AssetsUtil.getClass returns a class for the SDK entry
        // point's name.
        Class trackSdk = AssetsUtil.getClass("cn.thinkingdata.android.ThinkingAnalyticsSDK");
        if (trackSdk == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isTurnOff(Context context) {
        return isMetaTrue(context, ENABLE_CONFIG_KEY);
    }

    /**
     * 初始化Channel
     *
     * @param application
     */
    @Override
    public void init(Context application) {
        //开关控制
        if (!isEnabled(application)) {
            return;
        }

        if (loadConfig(application)){
            return;
        }
        String pkgName = application.getPackageName();
        TDConfig config = TDConfig.getInstance(application, appId, serverUrl, pkgName);
        sdkInstance = ThinkingAnalyticsSDK.sharedInstance(config);

        // If no proxy is set and nothing is stored, getLocalUuid returns "" and that becomes the
        // identified id.
        sdkInstance.identify(BaseDataManager.getInstance().getLocalUuid(application));
    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void trackEvent(Context context, String eventId, HashMap<String, Object> options) {
        // Always sends an ordinary event, never the first-only kind.
        trackCustomEvent(context, eventId, false, null, options);
    }

    @Override
    public void onProfile(Context context, HashMap<String, Object> properties) {
    }


    /**
     * eventName and options must be non-null: eventName.toString() and options.keySet() are called
     * before any check.
     */
    public void trackCustomEvent(Context context, String eventName, boolean isFirstEvent, String firstId, HashMap<String, Object> options) {
        DebugLog.logObject("ThinkingData doCustomizeEvent eventName = " + eventName.toString() + " hashMap = " + options);
        DebugLog.logObject("ThinkingData doCustomizeEvent" + !isEnabled(context));
        // Without its app id or server url, init made no SDK instance to track with.
        if (!isEnabled(context) || sdkInstance == null) {
            return;
        }

        DeviceInfoJsonBuilder jsonBuilder = new DeviceInfoJsonBuilder();
        JSONObject jsonObject = jsonBuilder.buildJson();
        DebugLog.logObject("ThinkingData hashMap = " + options);
        try {
            // Option keys overwrite device fields of the same name; for example, options
            // {"channel_id": "9"} replace the cached channel_id. A JSONException stops copying the
            // rest, but the event is still sent.
            Set<String> keys = options.keySet();
            for (String key : keys) {
                jsonObject.put(key, options.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.logObject("ThinkingData = " + jsonObject);
        // role_id exists only if putCacheValues seeded it beforehand; otherwise login receives
        // null. On switch_roles, logout happens before the switch_roles event itself is tracked.
        if (eventName.equals("enter_game")) {
            DebugLog.logObject("thinkingAnalyticsSDK login");
            sdkInstance.login(BaseDataManager.getInstance().getDataValue(context, "role_id"));
        } else if (eventName.equals("switch_roles")) {
            DebugLog.logObject("thinkingAnalyticsSDK switch_roles");
            sdkInstance.logout();
        }
        // A first event with an empty firstId is sent without a check id set here.
        if (isFirstEvent) {
            TDFirstEvent event = new TDFirstEvent(eventName, jsonObject);
            if (!TextUtils.isEmpty(firstId)) {
                event.setFirstCheckId(firstId);
            }
            sdkInstance.track(event);
        } else {
            sdkInstance.track(eventName, jsonObject);
        }
    }

    /**
     * Unlike trackCustomEvent, this turns every value into a string through concatenation, so 5
     * becomes "5" and null becomes "null". The device fields are sent along with the caller's map.
     */
    public void updateUserProperties(Context context, PropertiesType propertiesType, HashMap<String, Object> hashMap) {
        if (!isEnabled(context) || sdkInstance == null) {
            return;
        }
        DeviceInfoJsonBuilder jsonBuilder = new DeviceInfoJsonBuilder();
        JSONObject jsonObject = jsonBuilder.buildJson();
        try {
            Set<String> keys = hashMap.keySet();
            for (String key : keys) {
                jsonObject.put(key, "" + hashMap.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A PropertiesType constant not listed here sends nothing.
        switch (propertiesType) {
            case user_set:
                sdkInstance.user_set(jsonObject);
                break;
            case user_add:
                sdkInstance.user_add(jsonObject);
                break;
            case user_setOnce:
                sdkInstance.user_setOnce(jsonObject);
                break;
        }
    }

    /**
     * Holder-class idiom: the instance is created on the first call, and class initialization
     * guarantees it is created only once.
     */
    public static ThinkingAnalyticsChannel getInstance() {
        return ThinkingAnalyticsChannel.InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static final ThinkingAnalyticsChannel instance = new ThinkingAnalyticsChannel();
    }

    @Override
    public void onProperties(Context context, HashMap<String, Object> properties) {

    }

    @Override
    public void onStop(Context context, String eventId) {
    }

    @Override
    public void onStart(Context context, String eventId) {
    }

    @Override
    public void onTrackEnd(Context context, String eventId, HashMap<String, Object> options) {

    }
}
