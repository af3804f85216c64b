/*
 * Collects one snapshot of device, app and SDK identifiers when it is constructed, and turns that
 * snapshot into upload JSON. The constructor reads several sources: the package, the channel
 * assets, the device lookups and stored SDK version and build in BaseDataManager, and the device
 * and advertising ids from Point. BaseDataManager should therefore hold its SDK version and build
 * before an instance is made. buildJson writes the full payload, with the optional identifiers
 * only when they are non-empty. fillCommonJson copies a smaller set into a JSON object the caller
 * already owns. Values are fixed at construction, so picking up changed state needs a new
 * instance.
 */
package com.tormerel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tormerel.jtlyanalyticsV2.Point;
import com.tormerel.jtlyanalyticsV2.utils.AssetsUtil;
import com.tormerel.jtlyanalyticsV2.utils.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  基础数据
 *
 */
public class BaseData implements DataRecord {
    /**
     * Returned by getShortName as the record's name, and printed at the start of toString.
     */
    public final String dataName = "behaviorPublic";
    @Override
    public String getShortName() {
        return dataName;
    }

    @Override
    public String getDataType() {
        return "1";
    }

    /**
     * Set once in the constructor from the clock in the default time zone, formatted as yyyy-MM-dd
     * HH:mm:ss, so it records when the snapshot was made.
     */
    public String uploadTime;
    public String channelSortId;
    public String applicationId;//包名
    public String subpackageId;//子包id
    /**
     * The constructor leaves idfa, idfv and the three caid fields null, and buildJson writes each
     * one only after something else has set it non-empty.
     */
    public String idfa;
    public String idfv;
    public String caid1;
    public String caid2;
    public String caidVersion;
    public String imei;
    public String oaid;
    public String androidId;
    public String imsi;
    public String channelId;
    public String deviceId;
    public String uuid;
    public String adid;
    public String appInstanceId;
    public String appsflyerId;

    public String sdkPackageType = "STANDARD";
    /**
     * Copied from Config when the instance is created; it is the same value the constructor tests
     * for U8.
     */
    public String sdkServerType = Config.SDKSERVERTYPE;//服务器类型
    public String sdkUiType = "API(无UI风格)";
    public String sdkVersion;
    public String sdkBuild;
    public String appVersion;
    public String appBuild;
    public String osVersion;
    public String platformType;
    public String userAgent;
    public String deviceModel;
    public String dataType;

    public BaseData(Context context){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        uploadTime = df.format(new Date());
        channelSortId = AssetsUtil.getChannelSortId(context);
        applicationId= context.getPackageName();
        if (TextUtils.isEmpty(applicationId)){
            applicationId = "";
        }
        //U8时子包id取项目id
        if(Config.SDKSERVERTYPE.equalsIgnoreCase("U8")) {
            subpackageId = AssetsUtil.getProjectId(context);
        }
        imei = BaseDataManager.getInstance().getImei(context);
        oaid = BaseDataManager.getInstance().getOaid(context);
        androidId = BaseDataManager.getInstance().getAndroidId(context);
        imsi = BaseDataManager.getInstance().getImsi(context);
        channelId = AssetsUtil.getChannelId(context);
        deviceId = Point.getDeviceId(context);
        uuid = BaseDataManager.getInstance().getLocalUuid(context);
        adid = Point.getGoogleADID(context);
        appInstanceId = Point.getGoogleAppInstanceId(context);
        appsflyerId = Point.getAFId(context);
        sdkVersion = BaseDataManager.getInstance().sdkVersion;
        osVersion = "Android" + "_" + Build.VERSION.RELEASE;
        sdkBuild = BaseDataManager.getInstance().sdkBuild;

        // requireNonNull turns a failed lookup of this app's own package into a
        // NullPointerException thrown from the constructor; the package is looked up twice, once
        // for each field.
        appVersion = Objects.requireNonNull(getPackageInfo(context, applicationId)).versionName;
        appBuild = String.valueOf(Objects.requireNonNull(getPackageInfo(context, applicationId)).versionCode);

        // Worked cases: an empty result falls back to Build.MODEL, while a null result skips that
        // fallback and becomes an empty string at the next check, as does an empty Build.MODEL.
        deviceModel = BaseDataManager.getInstance().getPhoneModel(context);
        if ("".equals(deviceModel)){
            deviceModel = Build.MODEL;
        }
        if (deviceModel == null || "".equals(deviceModel)) {
            deviceModel = "";
        }
        userAgent = BaseDataManager.getInstance().getWebViewUa(context);
    }

    /**
     * Returns null instead of throwing when the package is not found, which leaves the decision to
     * the caller; flags 0 asks for no extra sections.
     */
    private PackageInfo getPackageInfo(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi;
    }
    /**
     * Writes the shared subset of fields into the caller's object and returns that same object, or
     * null if a put fails, so callers must check for null. Keys with the same names already in
     * json are overwritten. On Android's JSONObject, a put with a null value removes the key, so
     * an unset androidId or imsi ends up absent rather than null.
     */
    public JSONObject fillCommonJson(JSONObject json) {
        try {
            json.put("applicationId", applicationId);
            json.put("android_id", androidId);
            json.put("imsi", imsi);
            json.put("sdkVersion", sdkVersion);
            json.put("appVersion", appVersion);
            json.put("osVersion", osVersion);
            json.put("platformType", "Android");
            json.put("deviceModel", deviceModel);

            if (!TextUtils.isEmpty(channelSortId)) {
                json.put("channelSortId", channelSortId);
            }
            if (!TextUtils.isEmpty(subpackageId)) {
                json.put("subpackageId", subpackageId);
            }
            if (!TextUtils.isEmpty(idfa)) {
                json.put("idfa", idfa);
            }
            if (!TextUtils.isEmpty(idfv)) {
                json.put("idfv", idfv);
            }
            if (!TextUtils.isEmpty(imei)) {
                json.put("imei", imei);
            }
            if (!TextUtils.isEmpty(oaid)) {
                json.put("oaid", oaid);
            }

            if (!TextUtils.isEmpty(deviceId)) {
                json.put("deviceId", deviceId);
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uploadTime",uploadTime);
            json.put("applicationId",applicationId);
            json.put("android_id",androidId);
            json.put("imsi",imsi);

            json.put("sdkPackageType",sdkPackageType);
            json.put("sdkUiType",sdkUiType);
            json.put("sdkServerType",sdkServerType);

            json.put("sdkVersion",sdkVersion);
            json.put("sdkBuild",sdkBuild);
            json.put("appVersion",appVersion);
            json.put("appBuild",appBuild);
            json.put("osVersion",osVersion);
            json.put("platformType","Android");
            json.put("userAgent",userAgent);
            json.put("deviceModel",deviceModel);

            // 以下字段只在非空时传
            if (!TextUtils.isEmpty(channelSortId)){
                json.put("channelSortId",channelSortId);
            }
            if (!TextUtils.isEmpty(subpackageId)){
                json.put("subpackageId",subpackageId);
            }
            if (!TextUtils.isEmpty(idfa)){
                json.put("idfa",idfa);
            }
            if (!TextUtils.isEmpty(idfv)){
                json.put("idfv",idfv);
            }
            if (!TextUtils.isEmpty(caid1)){
                json.put("caid1",caid1);
            }
            if (!TextUtils.isEmpty(caid2)){
                json.put("caid2",caid2);
            }
            if (!TextUtils.isEmpty(caidVersion)){
                json.put("caidVersion",caidVersion);
            }
            if (!TextUtils.isEmpty(imei)){
                json.put("imei",imei);
            }
            if (!TextUtils.isEmpty(oaid)){
                json.put("oaid",oaid);
            }
            if (!TextUtils.isEmpty(channelId)){
                json.put("channelId",channelId);
            }
            if (!TextUtils.isEmpty(deviceId)){
                json.put("deviceId",deviceId);
            }
            if (!TextUtils.isEmpty(uuid)){
                json.put("uuid",uuid);
            }
            if (!TextUtils.isEmpty(adid)){
                json.put("adid",adid);
            }
            if (!TextUtils.isEmpty(appInstanceId)){
                json.put("appInstanceId",appInstanceId);
            }
            if (!TextUtils.isEmpty(appsflyerId)){
                json.put("appsflyerId",appsflyerId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {

    }

    /**
     * Lists every field and prints null ones as the text null; the output includes the device
     * identifiers, so any log line built from it carries them.
     */
    @Override
    public String toString() {
        return "BaseData{" +
                "_DasicData_Jason_Name='" + dataName + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                ", channelSortId='" + channelSortId + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", subpackageId='" + subpackageId + '\'' +
                ", idfa='" + idfa + '\'' +
                ", idfv='" + idfv + '\'' +
                ", caid1='" + caid1 + '\'' +
                ", caid2='" + caid2 + '\'' +
                ", caidVersion='" + caidVersion + '\'' +
                ", imei='" + imei + '\'' +
                ", oaid='" + oaid + '\'' +
                ", androidid='" + androidId + '\'' +
                ", imsi='" + imsi + '\'' +
                ", channelId='" + channelId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", adid='" + adid + '\'' +
                ", appInstanceId='" + appInstanceId + '\'' +
                ", appsflyerId='" + appsflyerId + '\'' +
                ", sdkPackageType='" + sdkPackageType + '\'' +
                ", sdkServerType='" + sdkServerType + '\'' +
                ", sdkUiType='" + sdkUiType + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", sdkBuild='" + sdkBuild + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appBuild='" + appBuild + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", platformType='" + platformType + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", dataType='" + dataType + '\''+
                '}';
    }
}
