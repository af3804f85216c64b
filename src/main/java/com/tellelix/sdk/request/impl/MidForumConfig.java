/*
 * Posts the app id to the forum config endpoint and writes ForumUrl and ForumKey straight into the
 * shared config instead of a result object. Empty strings are skipped, so a blank server value
 * never clears an existing forumHost or forum.
 */
package com.tellelix.sdk.request.impl;

import android.text.TextUtils;

import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidForumConfig extends MidBaseRequest {

    /**
     * {"Code":0,"Data":{
     *   "ForumKey": ,
     *   "ForumUrl":
     * }}
     */
    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> cls) throws JSONException {
        // The method ignores cls and always returns null, so callers must read getConfig()
        // afterwards rather than the return value.
        JSONObject result = response.getJsonObject();
        int code = result.getInt("Code");
        if (code == 0 && result.has("Data")) {
            JSONObject data = result.getJSONObject("Data");
            if (data.has("ForumUrl")) {
                String forumUrl = data.getString("ForumUrl");
                if (!TextUtils.isEmpty(forumUrl)) {
                    getConfig().forumHost = forumUrl;
                }
            }

            if (data.has("ForumKey")) {
                String forum = data.getString("ForumKey");
                if (!TextUtils.isEmpty(forum)) {
                    getConfig().forum = forum;
                }
            }
        }

        return null;
    }

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) {
        formRequest.addParam("AppId", getConfig().appId)
                .asPost()
                .setUrl(MidApiEndpoint.FORUM.getUrl());
    }
}
