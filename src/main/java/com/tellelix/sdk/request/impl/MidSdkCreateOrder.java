/*
 * Creates an order on CREATE_ORDER from six caller arguments plus config values, then maps the
 * JSON reply onto a result object by reflection. Code always goes to ret and Message to msg; the
 * order fields are filled only when Code is 0.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidSdkCreateOrder extends MidBaseRequest {
    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> classOfResult)
            throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R result = classOfResult.newInstance();

        JSONObject jsonData;
        JSONObject json;

        json = response.getJsonObject();
        // json keeps the top-level object while jsonData moves into Data on success, so ExtraData
        // and Message are still read from the top level.
        jsonData = json;

        int ret = jsonData.getInt("Code");

        setFieldValue(classOfResult, result, "ret", ret);

        if(ret == 0) {
            jsonData = jsonData.getJSONObject("Data");
            setFieldValue(classOfResult, result, "type", jsonData.getInt("type"));
            setFieldValue(classOfResult, result, "oid", jsonData.getString("oid"));
            setFieldValue(classOfResult, result, "price", jsonData.getInt("price"));
            // ExtraData is optional; without it extraData keeps whatever value the new instance
            // was constructed with.
            if(json.has("ExtraData")) {
                setFieldValue(classOfResult, result, "extraData", json.getString("ExtraData"));
            }
        }

        setFieldValue(classOfResult, result, "msg", json.getString("Message"));

        return result;
    }

    @Override
    public void setRequest(Object[] args, FormRequest postRequest) throws HttpRequestException {
        // args must hold, in order, uid, ooid, pid, pnum, discount and extra; entries past the
        // sixth are ignored.
        if(args == null || args.length < 6) {
            throw new HttpRequestException("请求参数不足");
        }

        Object uid = args[0];
        Object ooid = args[1];
        Object pid = args[2];

        // The signature covers only appId, uid, ooid and pid concatenated, so pnum, discount and
        // extra are sent but not signed.
        postRequest
                .addParam("uid", uid)
                .addParam("curappid", getConfig().midId)
                .addParam("appid", getConfig().appId)
                .addParam("ooid", ooid)
                .addParam("pid", pid)
                .addParam("pnum", args[3])
                .addParam("adsrc", getConfig().adsrc)
                .addParam("discount", args[4])
                .addParam("extra", args[5])
                .addParam("flag", "")
                .addParam("signature", signature(getConfig().appId + uid + ooid + pid, getConfig().appKey))
                .asPost()
                .setUrl(MidApiEndpoint.CREATE_ORDER.getUrl());
    }
}
