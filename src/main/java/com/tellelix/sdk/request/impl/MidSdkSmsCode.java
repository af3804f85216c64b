/*
 * Builds the signed POST that asks SMSCODE to send a verification code, with the reply parsed by
 * MidAbstractToMidResult.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidSdkSmsCode extends MidAbstractToMidResult {
    @Override
    public void setRequest(Object[] args, FormRequest postRequest) throws HttpRequestException {
        if (args == null) {
            throw new HttpRequestException("请求参数不足");
        }

        int argsLen = args.length;

        // With fewer than three arguments the method returns without adding any parameters or a
        // URL to postRequest.
        if(argsLen < 3) {
            return;
        }

        // args[2] names the parameter under which args[0] is sent.
        postRequest
                .addParam("version", getConfig().version)
                .addParam("appid", getConfig().appId)
                .addParam("type", args[1])
                .addParam(args[2].toString(), args[0])
                .addParam("signature", signature(getConfig().appId + args[0], getConfig().appKey))
                .asPost()
                .setUrl(MidApiEndpoint.SMSCODE.getUrl());

        // A fourth argument is added as access_token; a fifth or later is ignored.
        if (argsLen == 4) {
            postRequest
                    .addParam("access_token", args[3]);
        }
    }
}
