/*
 * Fetches the app's configuration by posting the configured midId as AppId, and on a reply with
 * Code 0 copies Data.ProtocolUrl into the result's protocol field.
 */
package com.tellelix.request.impl;

import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MidAppConfig extends MidBaseRequest {

    public MidAppConfig() {

    }

    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> tClass) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = tClass.newInstance();
        JSONObject object = res.getJsonObject();
        // A nonzero Code, or a reply without Data or ProtocolUrl, returns a fresh instance with
        // protocol left at its default. A missing Code throws JSONException.
        if (object.getInt("Code") == 0) {
            if (object.has("Data")) {
                JSONObject data = object.getJSONObject("Data");

                if (data.has("ProtocolUrl")) {
                    setFieldValue(tClass, r, "protocol", data.getString("ProtocolUrl"));
                }
            }
        }
        return r;
    }


    @Override
    public void setRequest(Object[] objects, FormRequest form) {

        // No caller arguments are read, so objects may be empty.
        form.addParam("AppId", getConfig().midId)
                .asPost()
                .setUrl(MidApiEndpoint.MID_APP_CONFIG.getUrl());
    }
}
