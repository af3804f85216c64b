/*
 * Builds the POST that registers an account on REGISTER, with reply handling inherited from
 * MidSdkAbstractLogin.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;

public class MidSdkRegister extends MidSdkAbstractLogin {
    @Override
    public void setRequest(Object[] args, FormRequest postRequest) throws HttpRequestException {
        int argsLen = args.length;

        // The SMS code is optional and sent empty when not given.
        Object smscode;
        // Expects username, password and isbind, plus an optional fourth SMS code; any other
        // count, e.g. 2 or 5, throws HttpRequestException.
        switch (argsLen) {
            case 3:
                smscode = "";
                break;
            case 4:
                smscode = args[3];
                break;
            default:
                throw new HttpRequestException("请求参数不足");
        }

        postRequest.addParam("smscode", smscode);

        // As in login, the hashed password is both sent and signed, and the signature leaves out
        // isbind and smscode.
        String password = md5(args[1].toString());

        // platform is fixed to android here, whereas login takes it from the config.
        postRequest
                .addParam("version", getConfig().version)
                .addParam("appid", getConfig().appId)
                .addParam("udid", getConfig().udid)
                .addParam("isbind", args[2])
                .addParam("username", args[0])
                .addParam("password", password)
                .addParam("adsrc", getConfig().adsrc)
                .addParam("idfa", getConfig().idfa)
                .addParam("platform", "android")
                .addParam("signature", signature(getConfig().appId + getConfig().udid + args[0] + password, getConfig().appKey))
                .asPost()
                .setUrl(MidApiEndpoint.REGISTER.getUrl());
    }
}
