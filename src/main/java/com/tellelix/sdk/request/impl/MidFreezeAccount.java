/*
 * Posts a user id with the device udid and app id to the user check endpoint, signed over appId,
 * uid and udid concatenated, using the app key. Response parsing is inherited from
 * MidAbstractToMidResult.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.impl.MidAbstractToMidResult;
import com.tellelix.request.impl.MidBaseRequest;

public class MidFreezeAccount extends MidAbstractToMidResult {

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) throws HttpRequestException {
        // The uid is required as the first argument.
        if (objects == null || objects.length < 1) {
            throw new HttpRequestException("请求参数不足");
        }

        formRequest.addParam("uid", objects[0])
            .addParam("udid", getConfig().udid)
            .addParam("appid", getConfig().appId)
            .addParam("sign", MidBaseRequest.signature(getConfig().appId + objects[0] + getConfig().udid, getConfig().appKey))
            .asPost()
            .setUrl(MidApiEndpoint.USER_CHECK.getUrl());
    }
}
