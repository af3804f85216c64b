/*
 * Gathers device identifiers from several sources when the object is built, and turns the
 * non-empty ones into a flat JSON object. The constructor fills each field once and buildJson only
 * reads them, so a new instance is needed to pick up changed values. IMEI and Android ID are read
 * only when LYProtocolDialog.getIsProtocol returns true. The data-center id is read only when
 * LYSDKEventV2.init is set; otherwise these fields stay null.
 */
package com.ly.sdk.point.entity;

import com.tormerel.DataRecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tormerel.jtlyanalyticsV2.Point;
import com.ly.sdk.eventlog.LYSDKEventV2;
import com.ly.sdk.plugin.LYUser;
import com.ly.sdk.protocol.LYProtocolDialog;
import com.ly.sdk.utils.GUtils;
import com.tormerel.InstallationIdStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDeviceId implements DataRecord {

    private final String jsonName = "androidDeviceId";
    private String aaid = null;
    private String imei = null;
    private String oaid = null;
    private String uuid = null;
    private String vaid = null;
    private String androidId = null;
    private String dataCenterDeviceId = null;            //通过设备标识库获取到的设备id，结果可能为空
    private String ua = null;

    @SuppressLint("NewApi")
    public AndroidDeviceId(Context context) {
        // OAID 三个属性
        try{
            // All three values come from one JSON string. A parse error is printed and leaves all
            // three null. A missing key gives optString's empty string, which buildJson then
            // skips.
            String oaidJson = LYUser.getInstance().getOAIDParams();
            if(!TextUtils.isEmpty(oaidJson)){
                JSONObject json = new JSONObject(oaidJson);
                aaid = json.optString("MSA_AAID");
                oaid = json.optString("MSA_OAID");
                vaid = json.optString("MSA_VAID");
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        imei = getImei(context);     //获取 IMEI号
        if(LYProtocolDialog.getIsProtocol(context)) {
            androidId = GUtils.getAndroidId(context);
        }

        // uuid and ua are read whatever the protocol check returns.
        uuid = InstallationIdStore.getInstallationId(context);

        if (LYSDKEventV2.init) {
            dataCenterDeviceId = Point.getDeviceId(context);
        }
        ua = GUtils.getWebViewUA(context);
    }
    /**
     * Returns null before touching TelephonyManager when the protocol check fails. Any exception
     * from the service, such as a SecurityException or a null manager, is printed and also yields
     * null.
     */
    private String getImei(Context context){
        if(!LYProtocolDialog.getIsProtocol(context)) {
            return null;
        }
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * Adds a key only for a non-empty value, so an absent identifier leaves no key at all. For
     * example, with only imei and ua set, the result is {"imei":...,"ua":...}. Returns null if a
     * put throws. The log line prints every field, empty or not.
     */
    public JSONObject buildJson() {
        Log.i("LYSDK", toString());
        JSONObject json = null;
        try {
            json = new JSONObject();
            if (!TextUtils.isEmpty(aaid)) {
                json.put("aaid", aaid);
            }

            if (!TextUtils.isEmpty(imei)) {
                json.put("imei", imei);
            }

            if (!TextUtils.isEmpty(oaid)) {
                json.put("oaid", oaid);
            }

            if (!TextUtils.isEmpty(uuid)) {
                json.put("uuid", uuid);
            }

            if (!TextUtils.isEmpty(vaid)) {
                json.put("vaid", vaid);
            }

            if (!TextUtils.isEmpty(androidId)) {
                json.put("androidId", androidId);
            }

            if (!TextUtils.isEmpty(dataCenterDeviceId)) {
                json.put("dataCenterDeviceId", dataCenterDeviceId);
            }

            if (!TextUtils.isEmpty(ua)) {
                json.put("ua", ua);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }

    public void parseJson(JSONObject json) {
    }

    /**
     * The short name is the key under which this record's JSON is placed when it is wrapped for
     * upload.
     */
    public String getShortName() {
        return jsonName;
    }

    public String getDataType() {
        return "1";
    }

    public String toString() {
        return "AndroidDeviceId{" +
                "_AndroidDeviceID_Jason_Name='" + jsonName + '\'' +
                ", aaid='" + aaid + '\'' +
                ", imei='" + imei + '\'' +
                ", oaid='" + oaid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", vaid='" + vaid + '\'' +
                ", androidId='" + androidId + '\'' +
                ", dataCenterDeviceId='" + dataCenterDeviceId + '\'' +
                ", ua='" + ua + '\'' +
                '}';
    }
}
