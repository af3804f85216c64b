/*
 * Variant of the base request that builds a JsonRequest instead of a form. The extra params are
 * copied in first, then the subclass's setJsonRequest adds its fields and URL, and the finished
 * request is logged and returned to the shared send path.
 */
package com.tellelix.request.impl;

import com.tellelix.log.MidLog;
import com.tellelix.request.HttpRequestException;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpRequest;
import com.tellelix.request.http.JsonRequest;

import java.util.Map;

public abstract class MidBaseJsonRequest extends MidBaseRequest {

    @Override
    HttpRequest createRequestData(Object[] inv, Map<String, Object> params) throws HttpRequestException {
        JsonRequest request = new JsonRequest();

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }

        // Runs after the params map has been copied in, so the subclass adds its values to a
        // request that already holds the caller's extras.
        setJsonRequest(inv, request);
        MidLog.d(this.getClass().getName() + " url:" + request.getUrl());
        MidLog.d(this.getClass().getName() + " send par:" + request.getBody());
        return request;
    }

    public abstract void setJsonRequest(Object[] value, JsonRequest form) throws HttpRequestException;

    @Override
    public final void setRequest(Object[] objects, FormRequest form) {

    }
}
