/*
 * Binds a phone number to an access token using an SMS code, signing appId, token, phone and code
 * with the app key. Parsing is inherited from MidAbstractToMidResult.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.impl.MidAbstractToMidResult;
import com.tellelix.request.impl.MidBaseRequest;

public class MidSdkBindPhone extends MidAbstractToMidResult {

    @Override
    public void setRequest(Object[] objects, FormRequest formRequest) throws HttpRequestException {
        // All three arguments are required, in the order phone, SMS code, then access token.
        if (objects == null || objects.length < 3) {
            throw new HttpRequestException("请求参数不足");
        }

        formRequest.addParam("version", getConfig().version)
            .addParam("appid", getConfig().appId)
            .addParam("access_token", objects[2])
            .addParam("phone", objects[0])
            .addParam("smscode", objects[1])
            .addParam("signature", MidBaseRequest.signature(getConfig().appId + objects[2] + objects[0] + objects[1], getConfig().appKey))
            .asPost()
            .setUrl(MidApiEndpoint.BIND.getUrl());
    }
}
