/*
 * Binds a real name and ID number to an access token and parses whether the binding succeeded. On
 * Code 0, hasIdAuth is set to 1, with age and the optional status taken from Data; any other Code
 * sets it to 0. ret and msg are filled in both cases.
 */
package com.tellelix.sdk.request.impl;

import android.util.Base64;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidSdkBindIdCard extends MidBaseRequest {

    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> cls) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = cls.newInstance();

        JSONObject result = new JSONObject(response.getText());
        int code = result.getInt("Code");
        if (code == 0) {
            setFieldValue(cls, r, "hasIdAuth", 1);
            JSONObject data = result.getJSONObject("Data");
            setFieldValue(cls, r, "age", data.getInt("age"));
            if (data.has("status")) {
                setFieldValue(cls, r, "status", data.getInt("status"));
            }
        } else {
            setFieldValue(cls, r, "hasIdAuth", 0);
        }

        setFieldValue(cls, r, "ret", code);
        // Message is read on success too, so every reply must include it or parsing throws.
        setFieldValue(cls, r, "msg", result.getString("Message"));

        return r;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) throws HttpRequestException {
        if (objects == null || objects.length < 3) {
            throw new HttpRequestException("请求参数不足");
        }

        // The name bytes are Base64 encoded with Base64.DEFAULT, which adds line breaks including
        // a trailing newline; that exact encoded text is both sent and signed.
        String base64Name = Base64.encodeToString(objects[0].toString().getBytes(), Base64.DEFAULT);
        // Argument order is name, ID number, then access token. The signature covers appId, token,
        // encoded name and ID number, calling signature with its false option.
        formRequest.addParam("version", getConfig().version)
                .addParam("appid", getConfig().appId)
                .addParam("access_token", objects[2])
                .addParam("name", base64Name)
                .addParam("idno", objects[1])
                .addParam("signature", signature(getConfig().appId + objects[2] + base64Name + objects[1], getConfig().appKey, false))
                .asPost()
                .setUrl(MidApiEndpoint.BIND_IDCARD.getUrl());
    }
}
