/*
 * Posts a user action record: si, bt and ct from the first three arguments, the device udid, the
 * app id, and the uid from objects[3]. Parsing is inherited from MidAbstractToMidResult.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidPushUserAction extends MidAbstractToMidResult {

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) throws HttpRequestException {
        // All four arguments are required; fewer throws before any parameter is added.
        if (objects == null || objects.length < 4) {
            throw new HttpRequestException("请求参数不足");
        }

        formRequest.addParam("si", objects[0])
            .addParam("bt", objects[1])
            .addParam("ct", objects[2])
            .addParam("di", getConfig().udid)
            .addParam("appId", getConfig().appId)
            .addParam("uid", objects[3])
            .asPost()
            .setUrl(MidApiEndpoint.PUSH_USER_ACTION.getUrl());
    }
}
