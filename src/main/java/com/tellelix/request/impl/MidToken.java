/*
 * Exchanges login info for a session token. setRequest takes a JSON string, adds device and ad
 * fields, and posts it with an AppId that a customMidAppId key can override. parseResponse sets
 * ret; on Code 0 it also sets the token, the new-user flags and the extra data, otherwise it puts
 * the message into msg. It caches any access token found in Data.ExtraData.
 */
package com.tellelix.request.impl;

import com.tellelix.common.MidCache;
import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MidToken extends MidBaseRequest {

    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = clazz.newInstance();
        JSONObject object = res.getJsonObject();
        int code = object.getInt("Code");
        // key and value choose the single string field written at the end: token on success, msg
        // on failure.
        String key = "msg";
        String value;
        setFieldValue(clazz, r, "ret", code);
        if (code == 0) {
            // A JSON null ExtraData, or a missing one (isNull is true for both), becomes an empty
            // string.
            setFieldValue(clazz, r, "extraData", object.isNull("ExtraData") ? "" : object.getString("ExtraData"));
            key = "token";
            JSONObject data = object.getJSONObject("Data");

            if (!data.isNull("ExtraData")) {
                // Data.ExtraData is itself a JSON string that must contain access_token. Its value
                // is stored under mid_access_token in shared storage.
                JSONObject jsonObject = new JSONObject(data.getString("ExtraData"));
                MidCache.putSharedString("mid_access_token", jsonObject.getString("access_token"));
            }

            // A missing flag defaults to false; a present value that is not a boolean throws.
            setFieldValue(clazz, r, "newUser", data.has("NewUser") && data.getBoolean("NewUser"));
            setFieldValue(clazz, r, "isNew", data.has("isNew") && data.getBoolean("isNew"));

            value = data.getString("Token");
        } else {
            value = object.getString("Message");
        }

        setFieldValue(clazz, r, key, value);

        return r;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest form) throws HttpRequestException {
        if (objects.length < 1) {
            throw new HttpRequestException("至少需要一个参数");
        }
        try {
            // objects[0] is converted with toString and must parse as a JSON object; otherwise the
            // JSONException becomes an HttpRequestException.
            JSONObject jsonObject = new JSONObject(objects[0].toString());
            jsonObject.put("adSrc", getConfig().adsrc);
            jsonObject.put("udid", getConfig().udid);
            jsonObject.put("idfa", getConfig().idfa);
            jsonObject.put("platform", getConfig().platform);

            // remove both reads and deletes customMidAppId, so it becomes the AppId and is not
            // sent inside LoginInfo. This holds because the AppId argument is evaluated before
            // jsonObject.toString().
            form.addParam("AppId", jsonObject.has("customMidAppId") ? jsonObject.remove("customMidAppId") : getConfig().midId)
                    .addParam("LoginInfo", jsonObject.toString())
                    .asPost()
                    .setUrl(MidApiEndpoint.MID_TOKEN.getUrl());

        } catch (JSONException e) {
            throw new HttpRequestException("参数必须为Json字符串");
        }
    }
}
