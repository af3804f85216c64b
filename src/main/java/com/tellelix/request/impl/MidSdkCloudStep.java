/*
 * Reports an SDK step id as a JSON POST with the ad source, the midId, and the udid under both
 * Guid and DeviceId. A plain-text reply of "success" maps to ret 0 and anything else to -1, with
 * the body in msg.
 */
package com.tellelix.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.http.JsonRequest;

public class MidSdkCloudStep extends MidBaseJsonRequest {

    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException {
        R r = clazz.newInstance();
        setFieldValue(clazz, r, "ret", res.getText().equals("success") ? 0 : -1);
        setFieldValue(clazz, r, "msg", res.getText());
        return r;
    }

    @Override
    public void setJsonRequest(Object[] objects, JsonRequest jsonRequest) throws HttpRequestException {
        // objects[0] is the step id; an empty array throws.
        if (objects.length < 1) {
            throw new HttpRequestException("请求参数不足");
        }
        // These params are added on top of any params map that createRequestData copied in before
        // this call.
        jsonRequest.setUrl(MidApiEndpoint.HOT_CLOUD_LOAD_SDK_STEP.getUrl());
        jsonRequest
                .addParam("AdSrc", getConfig().adsrc)
                .addParam("AppId", getConfig().midId)
                .addParam("Guid", getConfig().udid)
                .addParam("DeviceId", getConfig().udid)
                .addParam("StepId", objects[0])
                .asPost();
    }

}
