/*
 * Base for requests whose reply is a JSON object with an integer Code and an optional Message:
 * parseResponse creates the result type and copies Code into its public ret field and Message into
 * msg.
 */
package com.tellelix.request.impl;

import com.tellelix.request.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts Code into ret and, when present, Message into msg
 */
public abstract class MidAbstractToMidResult extends MidBaseRequest {
    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = clazz.newInstance();
        JSONObject object = new JSONObject(res.getText());
        // getInt throws JSONException when Code is missing; the base onSuccess then passes that
        // exception to the listener's OnFail.
        setFieldValue(clazz, r, "ret", object.getInt("Code"));
        if (object.has("Message"))
            setFieldValue(clazz, r, "msg", object.getString("Message"));
        return r;
    }
}
