/*
 * Reports a user's online time to the push online endpoint and reads back the server's online
 * total and day of year. ret holds the raw Code. On 0, Data's onlineTime and yearDay fill online
 * and dayOfYear; otherwise Message fills msg.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidPushOnlineTime extends MidBaseRequest {

    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> cls) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = cls.newInstance();
        // Parses getText directly rather than using getJsonObject; a non-JSON body throws
        // JSONException.
        JSONObject result = new JSONObject(response.getText());

        int code = result.getInt("Code");
        setFieldValue(cls, r, "ret", code);
        if (code == 0) {
            JSONObject data = result.getJSONObject("Data");
            setFieldValue(cls, r, "online", data.getInt("onlineTime"));
            setFieldValue(cls, r, "dayOfYear", data.getInt("yearDay"));
        } else {
            setFieldValue(cls, r, "msg", result.getString("Message"));
        }

        return r;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) throws HttpRequestException {
        if (objects == null || objects.length < 2) {
            throw new HttpRequestException("请求参数不足");
        }

        // objects[0] is the online time and objects[1] the uid. The signature concatenates appId,
        // uid, online time, then appKey, which is a different order from the parameters.
        formRequest.addParam("appId", getConfig().appId)
            .addParam("onlineTime", objects[0])
            .addParam("uid", objects[1])
            .addParam("sign", md5(getConfig().appId + objects[1] + objects[0] + getConfig().appKey))
            .asPost()
            .setUrl(MidApiEndpoint.PUSH_ONLINE.getUrl());
    }
}
