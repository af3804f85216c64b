/*
 * Builds the signed POST to UN_BIND_PHONE from a phone number, an SMS code and an access token,
 * with reply parsing inherited from MidAbstractToMidResult.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidSdkUnbindPhone extends MidAbstractToMidResult {
    @Override
    public void setRequest(Object[] args, FormRequest postRequest) throws HttpRequestException {
        if (args == null || args.length < 3) {
            throw new HttpRequestException("请求参数不足");
        }

        // The signed string is appId + args[0] + args[2] + args[1], that is phone, token, then SMS
        // code, which is not the argument order; verify is always sent as true.
        postRequest
                .addParam("version", getConfig().version)
                .addParam("appid", getConfig().appId)
                .addParam("access_token", args[2])
                .addParam("phone", args[0])
                .addParam("smscode", args[1])
                .addParam("verify", Boolean.valueOf(true))
                .addParam("signature", signature(getConfig().appId + args[0] + args[2] + args[1], getConfig().appKey))
                .asPost()
                .setUrl(MidApiEndpoint.UN_BIND_PHONE.getUrl());
    }
}
