/*
 * getDeviceId posts the android id, oaid and local uuid from BaseDataManager to Config's device-id
 * path and keeps data.deviceId from a successful reply. mContext is the context through which
 * Config reads its manifest hosts.
 */
package com.tormerel.jtlyanalyticsV2;

import android.content.Context;
import android.text.TextUtils;

import com.tormerel.BaseDataManager;
import com.tormerel.HttpPoster;
import com.tormerel.jtlyanalyticsV2.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device ids of the analytics library. The data-center device id is asked of the server once and
 * kept; the Google and AppsFlyer ids are empty, since those SDKs are not in this app.
 */
public class Point {
    /**
     * Must be set before Config is first touched, because Config reads its hosts through it only
     * once.
     */
    public static Context mContext;
    private static String deviceId;

    public static synchronized String getDeviceId(Context context) {
        // The request repeats while the id is null or empty, so a failed or empty reply is retried
        // on the next call. Because the method is synchronized, concurrent callers wait for the
        // single request in progress.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                JSONObject body = new JSONObject();
                body.put("androidId", BaseDataManager.getInstance().getAndroidId(context));
                body.put("oaid", BaseDataManager.getInstance().getOaid(context));
                body.put("uuid", BaseDataManager.getInstance().getLocalUuid(context));
                String reply = HttpPoster.getInstance(context).postJson(Config.getDeviceIDPath(), body.toString());
                if (HttpPoster.isSuccess(reply)) {
                    deviceId = new JSONObject(reply).getJSONObject("data").optString("deviceId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    public static String getGoogleADID(Context context) {
        return "";
    }

    public static String getGoogleAppInstanceId(Context context) {
        return "";
    }

    public static String getAFId(Context context) {
        return "";
    }
}
