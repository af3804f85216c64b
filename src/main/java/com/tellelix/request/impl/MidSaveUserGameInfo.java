/*
 * Saves a player's role details from seven caller arguments, together with midId and an ExtraInfo
 * JSON holding partnerId. The reply is read as Code/Message.
 */
package com.tellelix.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;

public class MidSaveUserGameInfo extends MidAbstractToMidResult {
    @Override
    public void setRequest(Object[] objects, FormRequest form) throws HttpRequestException {
        // Argument order is user id, player id, server id, server name, role name, level, vip.
        if (objects == null || objects.length < 7) {
            throw new HttpRequestException("请求参数不足");
        }

        // ExtraInfo is built by string concatenation, so partnerId must print as a JSON value; a
        // numeric 12 gives {"partnerId":12}.
        form
                .addParam("UserId", objects[0])
                .addParam("AppId", getConfig().midId)
                .addParam("PlayerId", objects[1])
                .addParam("ServerId", objects[2])
                .addParam("ServerName", objects[3])
                .addParam("Name", objects[4])
                .addParam("Lv", objects[5])
                .addParam("Vip", objects[6])
                .asPost()
                .addParam("ExtraInfo", "{\"partnerId\":" + getConfig().partnerId + "}")
                .setUrl(MidApiEndpoint.SAVE_USER_INFO.getUrl());
    }
}
