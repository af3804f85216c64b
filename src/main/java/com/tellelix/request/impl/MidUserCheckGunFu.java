/*
 * Checks a token against a minimum level. It posts midId, the token from objects[0] and MinLv from
 * objects[1], and reads an integer result from the reply.
 */
package com.tellelix.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MidUserCheckGunFu extends MidBaseRequest {
    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = clazz.newInstance();
        JSONObject object = new JSONObject(res.getText());
        // ret defaults to -1 and takes Data only when Code is 0 and Data exists. For example,
        // {"Code":0,"Data":1} gives ret 1, while {"Code":2} gives -1. Data must be an int.
        int value = -1;

        if (object.has("Code")) {
            if (object.getInt("Code") == 0 && object.has("Data")) {
                value = object.getInt("Data");
            }
        }
        setFieldValue(clazz, r, "ret", value);

        // msg is left unset when Message is absent.
        if (object.has("Message"))
            setFieldValue(clazz, r, "msg", object.getString("Message"));
        return r;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest form) throws HttpRequestException {
        // Two arguments are needed: the token first, then the minimum level.
        if (objects.length < 2) {
            throw new HttpRequestException("至少需要一个参数");
        }

        form
                .addParam("AppId", getConfig().midId)
                .addParam("Token", objects[0])
                .addParam("MinLv", objects[1])
                .asPost()
                .setUrl(MidApiEndpoint.USER_CHECK_GUN_FU.getUrl());
    }
}
