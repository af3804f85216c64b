/*
 * Fetches forum categories by GET from a caller-supplied URL, sending a token header derived from
 * the current hour. setRequest hashes a fixed prefix plus the hour stamp with md5, so the token
 * changes every hour. parseResponse accepts only status 1 with serveStatus 200 and a data array,
 * which is stored into data. Every other case sets ret -1 with the server message.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MidForumCateList extends MidBaseRequest {

    // YYYYMMDDHH
    private String getCurrentDate() {
        // Formats to the hour in the device's default time zone, so the token built from it
        // changes when the hour rolls over.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHH", Locale.CHINA);
        return simpleDate.format(new Date());
    }

    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> cls) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = cls.newInstance();
        JSONObject result = response.getJsonObject();
        if (result.getInt("status") != 1 || result.getInt("serveStatus") != 200) {
            setFieldValue(cls, r, "ret", -1);
            // getString throws if message is absent, so a failure reply without it raises
            // JSONException instead of returning ret -1.
            setFieldValue(cls, r, "msg", result.getString("message"));
        } else {
            if (result.has("data")) {
                setFieldValue(cls, r, "ret", 0);
                setFieldValue(cls, r, "data", result.getJSONArray("data"));
            } else {
                setFieldValue(cls, r, "ret", -1);
                setFieldValue(cls, r, "msg", result.getString("message"));
            }
        }

        return r;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) throws HttpRequestException {
        // Two arguments are required: objects[0] is the request URL and objects[1] the marking
        // value.
        if (objects == null || objects.length < 2) {
            throw new HttpRequestException("请求参数不足");
        }

        formRequest.addHeader("ClientType", "community");

        StringBuilder value = new StringBuilder("FORUM_TOKEN_KEY_");
        value.append(getCurrentDate());
        formRequest.addHeader("Token", MidBaseRequest.md5(value.toString()));
        formRequest.addParam("marking", objects[1])
            .asGet()
            .setUrl(objects[0].toString());
    }
}
