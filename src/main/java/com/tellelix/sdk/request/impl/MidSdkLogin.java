/*
 * Builds the form POST for the LOGIN endpoint, sending device and platform data from the config
 * and then either account credentials or a device-login marker; reply handling comes from
 * MidSdkAbstractLogin.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;

public class MidSdkLogin extends MidSdkAbstractLogin {
    @Override
    public void setRequest(Object[] args, FormRequest postRequest) {
        postRequest
                .addParam("version", getConfig().version)
                .addParam("appid", getConfig().appId)
                .addParam("udid", getConfig().udid)
                .addParam("adsrc", getConfig().adsrc)
                .addParam("idfa", getConfig().idfa)
                .addParam("platform", getConfig().platform)
                .asPost()
                .setUrl(MidApiEndpoint.LOGIN.getUrl());
        // With username and password an account login is made, otherwise a device login.
        if(args != null && args.length >= 2) {
            // The password is sent as its md5 hash, and that same hashed value goes into the
            // signature, so the signed string matches the parameter actually sent.
            String password = md5(args[1].toString());
            postRequest
                    .addParam("username", args[0])
                    .addParam("password", password)
                    .addParam("signature", signature(getConfig().appId + getConfig().udid + args[0] + password, getConfig().appKey));
        } else {
            // Device login signs only appId and udid; this branch also covers a null args array or
            // one with fewer than two entries.
            postRequest
                    .addParam("type", "device")
                    .addParam("signature", signature(getConfig().appId + getConfig().udid, getConfig().appKey));
        }
    }
}
