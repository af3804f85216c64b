/*
 * Builds one flat JSONObject of device, app, SDK and account fields, which
 * ThinkingAnalyticsChannel sends with every event and property update. Each field comes from
 * BaseDataManager.getDataValue, so values are read from that shared cache and fetched once when
 * non-empty. Fields whose value is null or empty are left out rather than sent as empty strings.
 */
package com.tormerel;

import android.content.Context;
import android.text.TextUtils;

import com.tormerel.jtlyanalyticsV2.Point;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导出唯一、全面的设备信息
 */
public class DeviceInfoJsonBuilder implements DataRecord {

    public DeviceInfoJsonBuilder() {
    }

    /**
     * Logs every lookup when debug mode is on, including the skipped empty ones, so a missing
     * field can be traced to its key.
     */
    private void putDeviceField(Context context, JSONObject jsonObject, String key) throws JSONException {
        String value = BaseDataManager.getInstance().getDataValue(context, key);
        DebugLog.logObject(key + " =  " + value);
        if (!TextUtils.isEmpty(value)){
            jsonObject.put(key, value);
        } else DebugLog.logDebug("key = " + key + " value = " + value + "  is empty, skip put the " + key);
    }

    @Override
    public JSONObject buildJson() {
        JSONObject jsonObject = new JSONObject();
        // Point.mContext must be non-null unless every key is already cached, because cache misses
        // call methods on it.
        Context context = Point.mContext;
        // One try covers every field, so a JSONException stops the remaining fields and the partly
        // filled object is returned.
        try {
            //SDK基础字段
            putDeviceField(context, jsonObject, "session_id");
            putDeviceField(context, jsonObject, "channel_sort_id");
            putDeviceField(context, jsonObject, "package_name");
            putDeviceField(context, jsonObject, "subpackage_id");
            // idfa and idfv always resolve to "", so they never appear in the output.
            putDeviceField(context, jsonObject, "idfa");
            putDeviceField(context, jsonObject, "idfv");
            putDeviceField(context, jsonObject, "imei");
            putDeviceField(context, jsonObject, "oaid");
            putDeviceField(context, jsonObject, "android_id");
            putDeviceField(context, jsonObject, "imsi");
            putDeviceField(context, jsonObject, "uuid");
            putDeviceField(context, jsonObject, "channel_id");
            putDeviceField(context, jsonObject, "ad_id");
            putDeviceField(context, jsonObject, "app_instance_id");
            putDeviceField(context, jsonObject, "appsflyer_id");
            putDeviceField(context, jsonObject, "sdk_server_type");
            putDeviceField(context, jsonObject, "sdk_package_type");
            putDeviceField(context, jsonObject, "sdk_ui_type");
            putDeviceField(context, jsonObject, "sdk_version");
            putDeviceField(context, jsonObject, "sdk_build");
            putDeviceField(context, jsonObject, "app_version");
            putDeviceField(context, jsonObject, "app_build");

            //各个TA字段
            putDeviceField(context, jsonObject, "os_version");
            // app_version was already put above; this put writes the same cached value again and
            // changes nothing.
            putDeviceField(context, jsonObject, "app_version");
            putDeviceField(context, jsonObject, "platform_type");
            putDeviceField(context, jsonObject, "device_model");
            putDeviceField(context, jsonObject, "user_agent");

            putDeviceField(context, jsonObject, "account_id");
            putDeviceField(context, jsonObject, "account_num");
            putDeviceField(context, jsonObject, "channel_account_id");
            putDeviceField(context, jsonObject, "phone");
            // server_id, role_id and role_name have no case in getDataValue, so they appear only
            // after putCacheValues has supplied them.
            putDeviceField(context, jsonObject, "server_id");
            putDeviceField(context, jsonObject, "role_id");
            putDeviceField(context, jsonObject, "role_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void parseJson(JSONObject retJsonData) {

    }

    @Override
    public String getShortName() {
        return null;
    }

    @Override
    public String getDataType() {
        return null;
    }
}
