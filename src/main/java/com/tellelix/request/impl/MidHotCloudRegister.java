/*
 * Registers the device by posting the ad source, midId, MAC and IDFA from the config. The reply is
 * plain text, not JSON.
 */
package com.tellelix.request.impl;

import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;

public class MidHotCloudRegister extends MidBaseRequest {

    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException {
        R r = clazz.newInstance();
        // Exactly "success" maps to ret 0 and anything else to -1. The raw body always goes into
        // msg.
        setFieldValue(clazz, r, "ret", res.getText().equals("success") ? 0 : -1);
        setFieldValue(clazz, r, "msg", res.getText());
        return r;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest form) {

        // The caller's arguments are ignored.
        form.addParam("AdSrc", getConfig().adsrc)
                .addParam("AppId", getConfig().midId)
                .addParam("MAC", getConfig().mac)
                .addParam("IDFA", getConfig().idfa)
                .addParam("DeviceId", getConfig().idfa)
                .asPost()
                .setUrl(MidApiEndpoint.HOT_CLOUD_REGISTER.getUrl());

    }
}
