/*
 * Fetches the SDK UI configuration and returns the logo URL it contains through a result object
 * filled by reflection.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidSdkLogo extends MidBaseRequest {
    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> classOfResult)
            throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = classOfResult.newInstance();

        JSONObject json;
        // Stays empty when Code is non-zero, so on failure msg is an empty string rather than the
        // server's Message.
        String logoUrl = "";
        int ret;

        json = new JSONObject(response.getText());
        ret = json.getInt("Code");

        if(ret == 0) {
            logoUrl = json.getJSONObject("Data").getString("Logo");
        }

        setFieldValue(classOfResult, r, "ret", ret);
        setFieldValue(classOfResult, r, "msg", logoUrl);

        return r;
    }

    @Override
    public void setRequest(Object[] args, FormRequest postRequest) {
        // Unlike the other requests this one sends only midId, under the key AppId, with no
        // version or signature.
        postRequest
                .addParam("AppId", getConfig().midId)
                .asPost()
                .setUrl("http://sdk.example:12013/API/Platform/SdkUiConfig");
    }
}
