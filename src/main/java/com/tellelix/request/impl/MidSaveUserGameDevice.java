/*
 * Reports which device a player's game account is on. Four caller arguments are posted together
 * with device identifiers and model info from the config, and the reply is read as Code/Message.
 */
package com.tellelix.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;

public class MidSaveUserGameDevice extends MidAbstractToMidResult {
    @Override
    public void setRequest(Object[] objects, FormRequest form) throws HttpRequestException {
        // Argument order is user id, player id, server id, partner id. Fewer than four, or a null
        // array, throws.
        if (objects == null || objects.length < 4) {
            throw new HttpRequestException("请求参数不足");
        }

        form
                .addParam("UserId", objects[0])
                .addParam("PlayerId", objects[1])
                .addParam("ServerId", objects[2])
                .addParam("PartnerId", objects[3])
                .addParam("AppId", getConfig().midId)
                .addParam("Guid", getConfig().udid)
                .addParam("Oaid", getConfig().oaid)
                .addParam("Manufactural", getConfig().manufacturer)
                .addParam("Model", getConfig().model)
                .addParam("Version", getConfig().osVersion)
                .asPost()
                .setUrl(MidApiEndpoint.SAVE_USER_GAME_DEVICE.getUrl());

    }
}
