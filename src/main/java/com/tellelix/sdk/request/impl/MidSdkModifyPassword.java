/*
 * Builds the signed POST to MODIFY_PASSWORD from a username, a new password and an SMS code;
 * parsing the reply is left to MidAbstractToMidResult.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidSdkModifyPassword extends MidAbstractToMidResult {
    @Override
    public void setRequest(Object[] args, FormRequest postRequest) throws HttpRequestException {
        if (args == null || args.length < 3) {
            throw new HttpRequestException("请求参数不足");
        }

        // args[1] is sent only as its md5 hash; the signature covers appId, username and SMS code
        // but not the password.
        String password = md5(args[1].toString());

        postRequest
                .addParam("version", getConfig().version)
                .addParam("appid", getConfig().appId)
                .addParam("username", args[0])
                .addParam("password", password)
                .addParam("smscode", args[2])
                .addParam("signature", signature(getConfig().appId + args[0] + args[2], getConfig().appKey))
                .asPost()
                .setUrl(MidApiEndpoint.MODIFY_PASSWORD.getUrl());
    }
}
