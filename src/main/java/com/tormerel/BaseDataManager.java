/*
 * Holds the device, app and SDK values that reporting code attaches to events. getDataValue
 * answers a fixed set of string keys from a process-wide in-memory cache. On a miss it asks
 * Android APIs, Point helpers or the PointDataProxy given to setDataProxy, then caches the answer.
 * putCacheValues seeds or overwrites that cache, and it is the only way keys outside the switch,
 * such as role_id, get a value. The getX methods follow a separate path: they read a
 * SharedPreferences file, ask the proxy only when the stored value is empty, then persist it.
 */
package com.tormerel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tormerel.jtlyanalyticsV2.Point;
import com.tormerel.jtlyanalyticsV2.plugin.PointDataProxy;

import java.util.HashMap;

public class BaseDataManager {
    public static final String TAG = "Point";
    public static final String OAID_KEY = "MSA_OAID";
    public static final String VAID_KEY = "MSA_VAID";
    public static final String AAID_KEY = "MSA_AAID";
    /**
     * Filled only by setMsaIds under the three MSA keys, and returned as the live map by
     * getMsaIdMap.
     */
    public HashMap<String, String> msaIds = new HashMap<>();
    public PointDataProxy dataProxy;
    /**
     * Created by the first getInstance call; every caller shares it, so a proxy set once is seen
     * everywhere.
     */
    public static BaseDataManager instance;
    /**
     * Name of the SharedPreferences file that the getX methods below read and write, using the
     * *_KEY names that follow.
     */
    public static String SP_NAME = "BASE_DATA_SP";
    public static String IMEI_KEY = "BASE_DATA_IMEI";
    public static String ANDROID_ID_KEY = "BASE_DATA_ANDROIDID";
    public static String IMSI_KEY = "BASE_DATA_IMSI";
    public static String FIRST_UUID_KEY = "BASE_DATA_FIRSTUUID";
    public static String LOCAL_UUID_KEY = "BASE_DATA_LOCALUUID";
    public static String PHONE_MODEL_KEY = "BASE_DATA_PHONEMOD";
    public static String WEBVIEW_UA_KEY = "BASE_DATA_WEBVIEWUA";
    public static String OAID_CACHE_KEY = "BASE_DATA_OAID";
    public static String SESSION_ID_KEY = "BASE_DATA_SESSIONID";
    /**
     * Static, so it is shared across the whole process and never cleared. Values may be null or
     * empty, and those count as misses in getDataValue.
     */
    public static HashMap<String, String> valueCache = new HashMap();
    public String sdkBuild;
    public String sdkVersion;

    public BaseDataManager() {
    }

    public static BaseDataManager getInstance() {
        if (instance == null) {
            instance = new BaseDataManager();
        }
        return instance;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Every getX method below uses the same pattern: the stored value wins, and only an empty one
     * triggers a proxy call whose result is persisted with apply(). With no proxy the method logs
     * and returns the stored value, possibly "". An empty proxy answer is stored as empty, so the
     * proxy is asked again next time.
     */
    public String getAndroidId(Context context) {
        if (dataProxy == null) {
            Log.e(TAG, "pointDataProxy is null getAndroidId");
        }

        String androidId = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(ANDROID_ID_KEY, "");
        if (TextUtils.isEmpty(androidId) && dataProxy != null) {
            androidId = dataProxy.getAndroidId(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(ANDROID_ID_KEY, androidId).apply();
        }
        return androidId;
    }

    /**
     * For keys answered by the proxy, setDataProxy must already have been called, because
     * dataProxy is dereferenced without a check. This cache is separate from the SharedPreferences
     * one: for example, "imei" calls the proxy directly and never touches the value getImei keeps.
     */
    public String getDataValue(Context context, String key) {
        String value = valueCache.get(key);
        // A seeded entry skips the switch: after putCacheValues({"role_id": 7}) this returns "7".
        // A key with no case keeps its null or empty cached value.
        if (TextUtils.isEmpty(value)) {
            switch (key) {
                case "package_name":
                    value = context.getPackageName();
                    break;
                case "ad_id":
                    value = Point.getGoogleADID(context);
                    break;
                case "app_instance_id":
                    value = Point.getGoogleAppInstanceId(context);
                    break;
                case "os_version":
                    value = Build.VERSION.RELEASE;
                    break;
                case "sdk_version":
                    value = dataProxy.getSdkVersion(context);
                    break;
                case "sdk_build":
                    value = dataProxy.getSdkBuild(context);
                    break;
                case "platform_type":
                    value = "Android";
                    break;
                case "app_version":
                    value = getVersionName(context);
                    break;
                case "app_build":
                    value = "" + getVersionCode(context);
                    break;
                case "channel_id":
                    value = dataProxy.getChannelId(context);
                    break;
                case "channel_sort_id":
                    value = dataProxy.getChannelSortId(context);
                    break;
                case "imei":
                    value = dataProxy.getCurrentImei(context);
                    break;
                case "device_model":
                    // For example, BRAND acme and MODEL X1 give "acme_X1".
                    value = Build.BRAND + "_" + Build.MODEL;
                    break;
                case "user_agent":
                    value = dataProxy.getWebViewUA(context);
                    break;
                case "phone":
                    value = dataProxy.getPhone(context);
                    break;
                case "android_id":
                    value = dataProxy.getAndroidId(context);
                    break;
                case "imsi":
                    value = dataProxy.getIMSI(context);
                    break;
                case "sdk_server_type":
                    value = dataProxy.getSdkServerType(context);
                    break;
                case "sdk_package_type":
                    value = dataProxy.getPackageType(context);
                    break;
                case "sdk_ui_type":
                    value = dataProxy.getSdkUiType(context);
                    break;
                case "uuid":
                    value = dataProxy.getLocalUUID(context);
                    break;
                case "account_id":
                    value = dataProxy.getAccountId(context);
                    break;
                case "account_num":
                    value = dataProxy.getAccountNum(context);
                    break;
                case "channel_account_id":
                    value = dataProxy.getChannelAccountId(context);
                    break;
                case "subpackage_id":
                    value = dataProxy.getSubpackageId(context);
                    break;
                // idfv and idfa are always "" here, so they are cached as empty, asked again on
                // every call, and skipped by DeviceInfoJsonBuilder.
                case "idfv":
                    value = "";
                    break;
                case "idfa":
                    value = "";
                    break;
                case "appsflyer_id":
                    value = Point.getAFId(context);
                    break;
                case "session_id":
                    value = dataProxy.getSessionId(context);
                    break;
                case "oaid":
                    value = dataProxy.getOaid(context);
                    break;
            }
            // The answer is cached even when null or empty; such entries still count as misses, so
            // those keys are looked up afresh each time.
            valueCache.put(key, value);
        }
        return value;
    }

    public HashMap<String, String> getMsaIdMap() {
        return this.msaIds;
    }

    public void setDataProxy(PointDataProxy dataProxy) {
        this.dataProxy = dataProxy;
    }

    /**
     * Arguments arrive in aaid, oaid, vaid order; each is stored under its own fixed key, so the
     * put order has no effect.
     */
    public void setMsaIds(String aaid, String oaid, String vaid) {
        msaIds.put(OAID_KEY, oaid);
        msaIds.put(VAID_KEY, vaid);
        msaIds.put(AAID_KEY, aaid);
    }

    /**
     * Overwrites any existing entry. Values go through String.valueOf, so Integer 3 becomes "3"
     * and null becomes the non-empty text "null", which getDataValue then returns as is. Keys must
     * be Strings, or the cast throws ClassCastException.
     */
    public void putCacheValues(HashMap<String, Object> properties) {
        for (Object key : properties.keySet()) {
            Object value = properties.get(key);
            valueCache.put((String) key, String.valueOf(value));
        }
    }

    public PointDataProxy getDataProxy() {
        return dataProxy;
    }

    public String getImei(Context context){
        if(dataProxy == null){
            Log.e(TAG, "pointDataProxy is null getCurrentImei");
        }

        String imei = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(IMEI_KEY, "");
        if (TextUtils.isEmpty(imei) && dataProxy != null) {
            imei = dataProxy.getCurrentImei(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(IMEI_KEY, imei).apply();

        }
        return imei;
    }

    public String getImsi(Context context) {
        if (dataProxy == null) {
            Log.e(TAG, "pointDataProxy is null getIMSI");
        }

        String imsi = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(IMSI_KEY, "");
        if (TextUtils.isEmpty(imsi) && dataProxy != null) {
            imsi = dataProxy.getIMSI(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(IMSI_KEY, imsi).apply();
        }
        return imsi;
    }

    /**
     * ThinkingAnalyticsChannel.init identifies the device with this value. Once the proxy has
     * returned a non-empty id, the stored copy keeps it the same across launches.
     */
    public String getLocalUuid(Context context){
        if(dataProxy == null){
            Log.e(TAG, "pointDataProxy is null getLocalUUID");
        }

        String localUuid = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(LOCAL_UUID_KEY, "");
        if (TextUtils.isEmpty(localUuid) && dataProxy != null) {
            localUuid = dataProxy.getLocalUUID(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(LOCAL_UUID_KEY, localUuid).apply();
        }
        return localUuid;
    }

    public String getOaid(Context context){
        if(dataProxy == null){
            Log.e(TAG, "pointDataProxy is null getOaid");
        }
        String oaid = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(OAID_CACHE_KEY, "");
        if (TextUtils.isEmpty(oaid) && dataProxy != null) {
            oaid = dataProxy.getOaid(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(OAID_CACHE_KEY, oaid).apply();
        }
        return oaid;
    }

    public String getPhoneModel(Context context){
        if(dataProxy == null){
            Log.e(TAG, "pointDataProxy is null getPhoneMod");
        }

        String phoneMod = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(PHONE_MODEL_KEY, "");
        if (TextUtils.isEmpty(phoneMod) && dataProxy != null) {
            phoneMod = dataProxy.getPhoneMod(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(PHONE_MODEL_KEY, phoneMod).apply();
        }
        return phoneMod;
    }

    /**
     * Once stored, the session id is reused from preferences across launches until it is removed
     * from the file.
     */
    public String getSessionId(Context context){
        if (dataProxy == null) {
            Log.e(TAG, "pointDataProxy is null getWebViewUA");
        }

        String sessionId = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SESSION_ID_KEY, "");
        if (TextUtils.isEmpty(sessionId) && dataProxy != null) {
            sessionId = dataProxy.getSessionId(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SESSION_ID_KEY, sessionId).apply();
        }
        return sessionId;
    }

    public String getWebViewUa(Context context){
        if (dataProxy == null) {
            Log.e(TAG, "pointDataProxy is null getWebViewUA");
        }

        String webViewUA = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(WEBVIEW_UA_KEY, "");
        if (TextUtils.isEmpty(webViewUA) && dataProxy != null) {
            webViewUA = dataProxy.getWebViewUA(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(WEBVIEW_UA_KEY, webViewUA).apply();
        }
        return webViewUA;
    }
}
