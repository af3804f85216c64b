/*
 * Queries the customer API host by GET for whether a user is blacklisted, and parses the reply
 * into the ret, msg and isBlackList fields of the result class. A code of 0 gives ret 0, with
 * isBlackList set only when data carries it. Anything else gives ret -1 plus the server msg.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidCustomerUserIsBlacklist extends MidBaseRequest {

    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> cls) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = cls.newInstance();
        JSONObject result = response.getJsonObject();
        if (result.has("code") && result.getInt("code") == 0) {
            setFieldValue(cls, r, "ret", 0);
            if (!result.has("data")) {
                return r;
            }

            JSONObject data = result.getJSONObject("data");
            if (!data.has("isBlackList")) {
                return r;
            }

            setFieldValue(cls, r, "isBlackList", data.getBoolean("isBlackList"));
        } else {
            setFieldValue(cls, r, "ret", -1);
            setFieldValue(cls, r, "msg", result.optString("msg"));
        }

        return r;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) {
        // objects[0] is the user id and objects[1] the player id; the length is not checked, so
        // fewer than two arguments throws on array access.
        formRequest.addParam("user_id", objects[0])
            .addParam("playerId", objects[1])
            .addParam("appid", getConfig().midId)
            .asGet()
            .setUrl(getConfig().customerApiHost + "/Api/UserWork/GetIsBlacklist");
    }
}
