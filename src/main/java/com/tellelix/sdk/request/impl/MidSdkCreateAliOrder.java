/*
 * Requests a web payment page for an existing order on ALI_PAY_WEB and turns the JSON reply into a
 * result object by reflection. setRequest fills the signed form, and parseResponse copies Code
 * into ret and one string into msg.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidSdkCreateAliOrder extends MidBaseRequest {
    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> classOfResult)
            throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        // classOfResult needs an accessible no-argument constructor, and setFieldValue expects it
        // to have fields named ret and msg.
        R r = classOfResult.newInstance();

        JSONObject jsonObject;
        String msgName;

        jsonObject = new JSONObject(response.getText());
        int ret = jsonObject.getInt("Code");

        setFieldValue(classOfResult, r, "ret", jsonObject.getInt("Code"));

        // On success msg carries Data.str rather than a message text; on failure it carries the
        // top-level Message, so callers must read msg according to ret.
        if(ret == 0) {
            jsonObject = jsonObject.getJSONObject("Data");
            msgName = "str";
        } else {
            msgName = "Message";
        }

        setFieldValue(classOfResult, r, "msg", jsonObject.getString(msgName));

        return r;
    }

    @Override
    public void setRequest(Object[] args, FormRequest postRequest) throws HttpRequestException {
        // Only args[0], the order id, is used; any further entries are ignored.
        if(args == null || args.length < 1) {
            throw new HttpRequestException("请求参数不足");
        }

        postRequest
                .addParam("version", getConfig().version)
                .addParam("appid", getConfig().appId)
                .addParam("surl", "true")
                .addParam("oid", args[0])
                .addParam("signature", signature(getConfig().appId + args[0], getConfig().appKey))
                .asPost()
                .setUrl(MidApiEndpoint.ALI_PAY_WEB.getUrl());
    }
}
