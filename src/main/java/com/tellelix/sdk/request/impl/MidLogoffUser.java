/*
 * Posts a logoff request for a uid, signed by md5 over the Unix time in seconds, app id, app key
 * and uid, in that order.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.impl.MidAbstractToMidResult;
import com.tellelix.request.impl.MidBaseRequest;

public class MidLogoffUser extends MidAbstractToMidResult {

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) throws HttpRequestException {
        if (objects == null || objects.length < 1) {
            throw new HttpRequestException("请求参数不足");
        }

        // The same seconds value is sent as t and begins the signed string, so both must come from
        // this one variable.
        long time = System.currentTimeMillis() / 1000;
        formRequest.addParam("uid", objects[0])
            .addParam("appId", getConfig().appId)
            .asPost()
            .addParam("t", Long.valueOf(time))
            .addParam("sign", MidBaseRequest.md5(time + getConfig().appId + getConfig().appKey + objects[0]))
            .asPost()
            .setUrl(MidApiEndpoint.LOGOFF_USER.getUrl());
    }
}
