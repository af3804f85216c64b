/*
 * Fetches the notice settings from NOTICE using version and appId, and maps the JSON reply onto a
 * result object by reflection.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidSdkNotice extends MidBaseRequest {
    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> classOfResult)
            throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R result = classOfResult.newInstance();

        JSONObject jsonObject;

        jsonObject = new JSONObject(response.getText());
        int ret = jsonObject.getInt("Code");

        // showNotice and noticeStr are set only when Code is 0; otherwise they keep the values of
        // the new instance.
        if(ret == 0) {
            JSONObject data = jsonObject.getJSONObject("Data");
            setFieldValue(classOfResult, result, "showNotice", data.getInt("show_notice"));
            setFieldValue(classOfResult, result, "noticeStr", data.getString("notice_str"));
        }

        // ret and msg are set in every case, so Message must be present even on success or
        // getString throws JSONException.
        setFieldValue(classOfResult, result, "ret", ret);
        setFieldValue(classOfResult, result, "msg", jsonObject.getString("Message"));

        return result;
    }

    @Override
    public void setRequest(Object[] args, FormRequest postRequest) {
        // No signature is sent with this request.
        postRequest
                .addParam("version", getConfig().version)
                .addParam("appid", getConfig().appId)
                .asPost()
                .setUrl(MidApiEndpoint.NOTICE.getUrl());
    }
}
