/*
 * Posts a user check with the uid from objects[0], the device udid and the appId. It is signed
 * with the MD5 of appId, uid, udid and appKey joined in that order, and the reply is read as
 * Code/Message.
 */
package com.tellelix.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;

public class MidFreezeAccount extends MidAbstractToMidResult {

    @Override
    public void setRequest(Object[] objects, FormRequest form) throws HttpRequestException {
        // At least one argument is required; the check throws before any param is added.
        if (objects == null || objects.length < 1) {
            throw new HttpRequestException("请求参数不足");
        }

        form.addParam("uid", objects[0])
                .addParam("udid", getConfig().udid)
                .addParam("appid", getConfig().appId)
                .addParam("sign", MidBaseRequest.md5(getConfig().appId + objects[0] + getConfig().udid + getConfig().appKey))
                .asPost()
                .setUrl(MidApiEndpoint.CHAT_USER_CHECK.getUrl());


    }
}
