/*
 * Creates a payment order. setRequest posts eight caller arguments plus config values, and
 * parseResponse fills the order result from the reply's Data when Code is 0.
 */
package com.tellelix.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MidGenerateOrderId extends MidBaseRequest {

    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = clazz.newInstance();

        JSONObject object = res.getJsonObject();
        int code = object.getInt("Code");
        // ret is always set first and msg last, so a failed order still carries both Code and
        // Message. Message is required, and its absence throws.
        setFieldValue(clazz, r, "ret", code);
        if (code == 0) {
            // On success, Data and its ChangeType, Discount, OrderId, SdkUserId and UserGameInfo
            // keys are required. Expired and the top-level ExtraData are optional.
            JSONObject data = object.getJSONObject("Data");
            setFieldValue(clazz, r, "type", data.getInt("ChangeType"));
            // Field.set only widens, so a float field needs a Float rather than the double that
            // getDouble returns.
            setFieldValue(clazz, r, "discount", (float) data.getDouble("Discount"));
            setFieldValue(clazz, r, "orderId", data.getString("OrderId"));
            setFieldValue(clazz, r, "sdkUserId", data.getString("SdkUserId"));
            setFieldValue(clazz, r, "userGameInfo", data.getString("UserGameInfo"));
            if (data.has("Expired"))
                setFieldValue(clazz, r, "expired", data.getInt("Expired"));
            if (object.has("ExtraData"))
                setFieldValue(clazz, r, "extraData", object.getString("ExtraData"));
        }
        setFieldValue(clazz, r, "msg", object.getString("Message"));

        return r;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest form) throws HttpRequestException {
        // Argument order is user id, product id, order id, extra info, player id, server id,
        // notify URL, charge amount. Fewer than eight throws before anything is sent.
        if (objects == null || objects.length < 8) {
            throw new HttpRequestException("请求参数不足");
        }

        form
                .addParam("AppId", getConfig().midId)
                .addParam("UserId", objects[0])
                .addParam("ProductId", objects[1])
                .addParam("OrderId", objects[2])
                .addParam("ExtraInfo", objects[3])
                .addParam("PlayerId", objects[4])
                .addParam("ServerId", objects[5])
                .addParam("AdSrc", getConfig().adsrc)
                .addParam("NotifyUrl", objects[6])
                .addParam("ChargeMoney", objects[7])
                .asPost()
                .setUrl(MidApiEndpoint.MID_ORDER.getUrl());
    }
}
