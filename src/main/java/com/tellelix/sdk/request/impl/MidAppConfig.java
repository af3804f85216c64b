/*
 * Posts the app id to the app config endpoint and maps the returned Data object onto fields of a
 * caller-chosen result class. Each Data key is copied by reflection only when present, into a
 * differently named field: for example ForumUrl goes to forumHost and MiniGameUrl to miniGamesUrl.
 * Absent keys leave the freshly constructed defaults. A nonzero Code or missing Data returns the
 * untouched instance without recording an error.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidAppConfig extends MidBaseRequest {

    /**
     * {"Code":0,"Data":{
     *   "ForumKey": ,
     *   "ForumUrl": ,
     *   "ForumApiHost": ,
     *   "ForumShareUrl": ,
     *   "ProtocolUrl": ,
     *   "MiniGameUrl": ,
     *   "LoginStart": 0,
     *   "LoginEnd": 0,
     *   "CustomerUrl": ,
     *   "CustomerApiHost": ,
     *   "ForumAppPackageName": ,
     *   "ForumAppDownloadUrl": ,
     *   "ForumAppGameId"
     * }}
     */
    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> cls) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        // cls needs a no-argument constructor that can be reached; failures propagate as the
        // declared reflection exceptions.
        R r = cls.newInstance();
        JSONObject result = response.getJsonObject();
        // getInt throws JSONException when Code is absent, so such a response fails rather than
        // returning an empty result.
        int code = result.getInt("Code");
        if (code == 0 && result.has("Data")) {
            JSONObject data = result.getJSONObject("Data");
            if (data.has("ForumUrl")) {
                // Target field names differ from the JSON keys, so renaming a field in the result
                // class means updating the string here.
                setFieldValue(cls, r, "forumHost", data.getString("ForumUrl"));
            }

            if (data.has("ForumKey")) {
                setFieldValue(cls, r, "forum", data.getString("ForumKey"));
            }

            if (data.has("ForumApiHost")) {
                setFieldValue(cls, r, "forumApiHost", data.getString("ForumApiHost"));
            }

            if (data.has("ForumShareUrl")) {
                setFieldValue(cls, r, "forumShareHost", data.getString("ForumShareUrl"));
            }

            if (data.has("ProtocolUrl")) {
                setFieldValue(cls, r, "protocol", data.getString("ProtocolUrl"));
            }

            if (data.has("CustomerUrl")) {
                setFieldValue(cls, r, "customerHost", data.getString("CustomerUrl"));
            }

            if (data.has("CustomerApiHost")) {
                setFieldValue(cls, r, "customerApiHost", data.getString("CustomerApiHost"));
            }

            if (data.has("MiniGameUrl")) {
                setFieldValue(cls, r, "miniGamesUrl", data.getString("MiniGameUrl"));
            }

            if (data.has("ForumAppPackageName")) {
                setFieldValue(cls, r, "forumAppPackageName", data.getString("ForumAppPackageName"));
            }

            if (data.has("ForumAppDownloadUrl")) {
                setFieldValue(cls, r, "forumAppDownloadUrl", data.getString("ForumAppDownloadUrl"));
            }

            if (data.has("ForumAppGameId")) {
                setFieldValue(cls, r, "forumAppGameId", data.getString("ForumAppGameId"));
            }

            // The login window is applied only when both bounds are present, so a half-specified
            // range never overwrites just one side.
            if (data.has("LoginStart") && data.has("LoginEnd")) {
                setFieldValue(cls, r, "loginTimeLimitFront", data.getInt("LoginStart"));
                setFieldValue(cls, r, "loginTimeLimitAfter", data.getInt("LoginEnd"));
            }
        }

        return r;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) {
        // Only AppId is sent and objects is never read, so callers may pass no arguments.
        formRequest.addParam("AppId", getConfig().appId)
            .asPost()
            .setUrl(MidApiEndpoint.APP_CONFIG.getUrl());
    }
}
