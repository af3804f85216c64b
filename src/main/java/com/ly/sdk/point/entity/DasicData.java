/*
 * Builds the common block of an analytics event from app, device, channel and SDK facts, plus the
 * nested AndroidDeviceId JSON. The constructor captures all of these once, and buildJson writes
 * the captured values under fixed keys. getShortName supplies the key the block is filed under.
 * Values are snapshots, so operateTime and networkType reflect the moment of construction, not the
 * moment of sending.
 */
package com.ly.sdk.point.entity;

import com.tormerel.DataRecord;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ly.sdk.LYSDK;
import com.ly.sdk.utils.GUtils;
import com.ly.sdk.utils.SdkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DasicData implements DataRecord {

    private final String jsonName = "behaviorPublic";

    /**
     * Holds the already-built JSON of AndroidDeviceId. It is null when that build returned null,
     * and in that case buildJson leaves the androidDeviceId key out.
     */
    private JSONObject androidDeviceID;
    private String bundleId;

    private String appVersion;

    private String channelId;

    private String cpCustomExt;

    private String customerEmail;

    private String customerPhone;

    private String deviceModel;

    private boolean isDebug = false;

    private boolean isSingleGame = false;

    private String networkType;

    private String operateTime;

    private String osVersion;

    private int platformType = 1;

    private int regionVersion = 0;

    private String sdkVersion;
    
    private String sdkBuild;
    
    /**
     * The default of 6 is always overwritten in the constructor by the configuration's orientation
     * value.
     */
    private int viewOrientation = 6;
    
    private String sdkUdid;
    
    private String userAgent;

    /**
     * 分包标识
     */
    private String subpackageId;

    /**
     * 渠道分类标识
     */
    private String channelSortId;

    public DasicData(Context context) {
        androidDeviceID = new AndroidDeviceId(context).buildJson();
        bundleId = context.getPackageName();
        // A null package name becomes ""; an empty one is reassigned unchanged.
        if (bundleId == null || bundleId.equals("")) {
            bundleId = "";
        }
        PackageManager packageMng = context.getPackageManager();
        try {
            // The version lookup passes flag 0 and falls back to "" when the package is not found.
            appVersion = packageMng.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }

         // Concatenating with "" yields the string form, so a channel value of 12 becomes "12".
         channelId = LYSDK.getInstance().getCurrChannel() + "";

        //获取手机型号
        deviceModel = GUtils.getPhoneMod(context);
        // Falls back to Build.MODEL only when GUtils returns exactly "". A null result skips this
        // step and is turned into "" by the next check: null goes straight to "" without trying
        // Build.MODEL.
        if("".equals(deviceModel)){
            deviceModel = Build.MODEL;
        }
        if(deviceModel==null||"".equals(deviceModel)){
            deviceModel = "";
        }

        networkType = GUtils.getNetworkTypeName(context);
        // Only null is replaced with "unknown"; an empty name is kept as it is.
        if (networkType == null) {
            networkType = "unknown";
        }

        Date date = new Date();
        // The pattern kk gives hour-of-day from 1 to 24, formatted in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        operateTime = sdf.format(date);


        osVersion = "Android_" + Build.VERSION.RELEASE;

        sdkVersion = SdkInfo.sdkVersion;

        // Configuration.orientation is 1 for portrait and 2 for landscape.
        viewOrientation = context.getResources().getConfiguration().orientation;
        
        sdkUdid = GUtils.getDeviceID(context);
        
        userAgent = GUtils.getWebViewUA(context);
        
        // 渠道分类标识
        channelSortId = LYSDK.getInstance().getSDKParams().getString("channelSortId");
        // A missing channelSortId is sent as "" rather than left out.
        if(channelSortId == null){
        	channelSortId = "";
        }

    }


    /**
     * cpCustomExt, customerEmail, customerPhone, subpackageId and sdkBuild are never assigned in
     * this class, so they stay null. org.json's put drops a key whose value is null, so these keys
     * are absent from the output. The boolean and int fields are always present. Returns null if
     * any put throws.
     */
    public JSONObject buildJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();

            json.put("androidDeviceId", androidDeviceID);
            json.put("applicationId", bundleId);
            json.put("appVersion", appVersion);
            json.put("channelId", channelId);
            json.put("cpCustomExt", cpCustomExt);
            json.put("customerEmail", customerEmail);
            json.put("customerPhone", customerPhone);
            json.put("deviceModel", deviceModel);
            json.put("isDebug", isDebug);
            json.put("isSingleGame", isSingleGame);
            json.put("subpackageId", subpackageId);
            json.put("networkType", networkType);
            json.put("operateTime", operateTime);
            json.put("osVersion", osVersion);
            json.put("platformType", platformType);
            json.put("regionVersion", regionVersion);
            json.put("sdkVersion", sdkVersion);
            json.put("sdkBuild", sdkBuild);
            json.put("viewOreintation", viewOrientation);
            json.put("sdkUdid", sdkUdid);
            json.put("userAgent", userAgent);
            
            json.put("channelSortId", channelSortId);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public String getDataType() {
        return "1";
    }

    @Override
    public String getShortName() {
        return jsonName;
    }

    @Override
    public void parseJson(JSONObject json) {

    }


    @Override
    public String toString() {
        return "DasicData [androidDeviceID=" + androidDeviceID
                + ", bundleId=" + bundleId + ", appVersion=" + appVersion
                + ", channelId=" + channelId + ", cpCustomExt=" + cpCustomExt
                + ", customerEmail=" + customerEmail + ", customerPhone="
                + customerPhone + ", deviceModel=" + deviceModel
                + ", isDebug=" + isDebug + ", isSingleGame=" + isSingleGame
                + ", networkType=" + networkType + ", operateTime="
                + operateTime + ", osVersion=" + osVersion + ", platformType="
                + platformType + ", regionVersion=" + regionVersion
                + ", sdkVersion=" + sdkVersion
                + ", sdkBuild=" + sdkBuild
                + ", viewOreintation=" + viewOrientation + ", sdkUdid="
                + sdkUdid
                + ", userAgent=" + userAgent
                + ", subpackageId=" + subpackageId
                + ", channelSortId=" + channelSortId
                + "]";
    }
}
