/*
 * Posts a JSON request to the forum API host for a user's new message count in a game, and parses
 * the integer data into total. On any failure ret is -1 and total 0, so total is always set.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.http.JsonRequest;
import com.tellelix.request.impl.MidBaseJsonRequest;
import com.tellelix.request.impl.MidBaseRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MidForumMsgCount extends MidBaseJsonRequest {

    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> cls) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = cls.newInstance();
        JSONObject result = response.getJsonObject();

        int status = result.getInt("status");
        if (status == 1 && result.getInt("serveStatus") == 200 && result.has("data")) {
            setFieldValue(cls, r, "ret", 0);
            setFieldValue(cls, r, "total", result.getInt("data"));
        } else {
            setFieldValue(cls, r, "ret", -1);
            setFieldValue(cls, r, "total", 0);
        }

        return r;
    }

    @Override
    public void setJsonRequest(Object[] objects, JsonRequest jsonRequest) {
        jsonRequest.addHeader("ClientType", "community");
        // The token is the md5 of a fixed string, with the current millisecond within the second
        // (0 to 999) appended as decimal text, e.g. the hash followed by 42.
        String value = MidBaseRequest.md5("FORUM_TOKEN_KEY _ /api/GameSdk/NewMessageCount?ClientType=community?token=FORUM_TOKEN_KEY") + Calendar.getInstance().get(Calendar.MILLISECOND);
        jsonRequest.addHeader("Token", value);
        // objects[1] is the game marking and objects[0] the user id; neither is length-checked.
        jsonRequest.addParam("gameMarking", objects[1])
            .addParam("userId", objects[0])
            .asPost()
            .setUrl(getConfig().forumApiHost + "/api/GameSdk/NewMessageCount");
    }
}
