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

/**
 * Builds the "behaviorPublic" block sent with each request. Every value is captured once in this
 * constructor, so a new instance is needed to get the current time, network or orientation.
 */
public class DasicData implements DataRecord {

    private final String _DasicData_Jason_Name = "behaviorPublic";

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
    
    private int viewOreintation = 6;
    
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

    public DasicData(Context _mContext) {
        // This may be null if the nested buildJson failed. org.json's put with a null value
        // removes the key, so "androidDeviceId" would then be absent.
        androidDeviceID = new AndroidDeviceId(_mContext).buildJson();
        bundleId = _mContext.getPackageName();
        if (bundleId == null || bundleId.equals("")) {
            bundleId = "";
        }
        PackageManager packageMng = _mContext.getPackageManager();
        try {
            // Falls back to "" only when the package lookup throws. A null versionName is kept as
            // it is.
            appVersion = packageMng.getPackageInfo(_mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }

         // Appending "" turns whatever getCurrChannel returns into a string, or "null" for a null
         // reference.
         channelId = LYSDK.getInstance().getCurrChannel() + "";

        //获取手机型号
        deviceModel = GUtils.getPhoneMod(_mContext);
        // Build.MODEL is used only when GUtils returns an empty string. A null goes on to the next
        // check and becomes "".
        if("".equals(deviceModel)){
            deviceModel = Build.MODEL;
        }
        if(deviceModel==null||"".equals(deviceModel)){
            deviceModel = "";
        }

        networkType = GUtils.getNetworkTypeName(_mContext);
        // A null network name is sent as "unknown".
        if (networkType == null) {
            networkType = "unknown";
        } else if (GUtils.isWifiNetWork(_mContext)) {
            networkType = networkType;
        }

        Date date = new Date();
        // "kk" is the hour from 1 to 24, so half past midnight prints as 24:30, not 00:30. The
        // default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        operateTime = sdf.format(date);


        // For example, a release of "13" gives "Android_13".
        osVersion = "Android_" + Build.VERSION.RELEASE;

        sdkVersion = SdkInfo.sdkVersion;

        // Replaces the initial 6 with Configuration.orientation: 1 is portrait, 2 is landscape and
        // 0 is undefined.
        viewOreintation = _mContext.getResources().getConfiguration().orientation;
        
        sdkUdid = GUtils.getDeviceID(_mContext);
        
        userAgent = GUtils.getWebViewUA(_mContext);
        
        // 渠道分类标识
        channelSortId = LYSDK.getInstance().getSDKParams().getString("channelSortId");
        // A missing channelSortId becomes "", so the key is always sent.
        if(channelSortId == null){
        	channelSortId = "";
        }

    }


    /**
     * Fields never assigned (cpCustomExt, customerEmail, customerPhone, subpackageId, sdkBuild)
     * are null, and put with null removes the key, so they never appear in the output.
     */
    public JSONObject buildJson() {
        JSONObject _obj = null;
        try {
            _obj = new JSONObject();

            _obj.put("androidDeviceId", androidDeviceID);
            _obj.put("applicationId", bundleId);
            _obj.put("appVersion", appVersion);
            _obj.put("channelId", channelId);
            _obj.put("cpCustomExt", cpCustomExt);
            _obj.put("customerEmail", customerEmail);
            _obj.put("customerPhone", customerPhone);
            _obj.put("deviceModel", deviceModel);
            _obj.put("isDebug", isDebug);
            _obj.put("isSingleGame", isSingleGame);
            _obj.put("subpackageId", subpackageId);
            _obj.put("networkType", networkType);
            _obj.put("operateTime", operateTime);
            _obj.put("osVersion", osVersion);
            _obj.put("platformType", platformType);
            _obj.put("regionVersion", regionVersion);
            _obj.put("sdkVersion", sdkVersion);
            _obj.put("sdkBuild", sdkBuild);
            _obj.put("viewOreintation", viewOreintation);
            _obj.put("sdkUdid", sdkUdid);
            _obj.put("userAgent", userAgent);
            
            _obj.put("channelSortId", channelSortId);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return _obj;
    }

    @Override
    public String getDataType() {
        return "1";
    }

    @Override
    public String getShortName() {
        return _DasicData_Jason_Name;
    }

    @Override
    public void parseJson(JSONObject _jsonObj) {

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
                + ", viewOreintation=" + viewOreintation + ", sdkUdid="
                + sdkUdid
                + ", userAgent=" + userAgent
                + ", subpackageId=" + subpackageId
                + ", channelSortId=" + channelSortId
                + "]";
    }
}
