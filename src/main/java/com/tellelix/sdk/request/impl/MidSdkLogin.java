package com.tellelix.sdk.request.impl;

import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;

public class MidSdkLogin extends MidSdkAbstractLogin {
    @Override
    public void setRequest(Object[] args, FormRequest postRequest) {
        postRequest
                .addParam("version", (Object) getConfig().version)
                .addParam("appid", (Object) getConfig().appId)
                .addParam("udid", (Object) getConfig().udid)
                .addParam("adsrc", (Object) getConfig().adsrc)
                .addParam("idfa", (Object) getConfig().idfa)
                .addParam("platform", (Object) getConfig().platform)
                .asPost()
                .setUrl(MidApiEndpoint.LOGIN.getUrl());
        // With username and password an account login is made, otherwise a device login.
        if(args != null && args.length >= 2) {
            String password = md5(args[1].toString());
            postRequest
                    .addParam("username", args[0])
                    .addParam("password", (Object) password)
                    .addParam("signature", (Object) signature(getConfig().appId + getConfig().udid + args[0] + password, getConfig().appKey));
        } else {
            postRequest
                    .addParam("type", (Object) "device")
                    .addParam("signature", (Object) signature(getConfig().appId + getConfig().udid, getConfig().appKey));
        }
    }
}
