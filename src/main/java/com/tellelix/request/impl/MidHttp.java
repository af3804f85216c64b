/*
 * General-purpose request whose method, body format and URL come from the caller. inv[0] selects
 * POST or GET for forms, inv[1] selects a JSON POST instead, and inv[2] is the URL. The raw
 * HttpResponse is handed back unparsed in the result's response field.
 */
package com.tellelix.request.impl;

import com.tellelix.log.MidLog;
import com.tellelix.request.HttpRequestException;
import com.tellelix.request.http.BaseRequest;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.http.JsonRequest;

import java.util.Map;

public class MidHttp extends MidBaseRequest {


    /**
     * Copies params into a form and sets POST or GET from isPost.
     */
    private FormRequest newData(Map<String, Object> params, boolean isPost) {
        FormRequest request = new FormRequest();

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }

        if (isPost) {
            request.asPost();
        } else {
            request.asGet();
        }

        return request;
    }

    private JsonRequest newJsonData(Map<String, Object> params) {
        JsonRequest request = new JsonRequest();

        if (params != null) {
            request.addParams(params);
        }
        request.asPost();
        return request;
    }

    @Override
    public final void setRequest(Object[] objects, FormRequest form) {

    }

    @Override
    HttpRequest createRequestData(Object[] inv, Map<String, Object> params) throws HttpRequestException {
        // Needs three arguments, and inv[0] and inv[1] must be Booleans. The casts throw for other
        // types, and unboxing throws for null. For example, {false, true, url} sends JSON by POST
        // and ignores inv[0].
        if (inv.length < 3) {
            throw new HttpRequestException("请求参数不足");
        }

        BaseRequest request;


        if ((Boolean) inv[1]) {
            request = newJsonData(params);
        } else {
            request = newData(params, (Boolean) inv[0]);
        }

        request.setUrl(inv[2].toString());

        MidLog.d(MidHttp.class.getName() + " url:" + request.getUrl());
        MidLog.d(MidHttp.class.getName() + " send par:" + request.getBody());
        return request;
    }

    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException {
        R r = clazz.newInstance();
        // The result class must have a public response field whose type accepts an HttpResponse.
        setFieldValue(clazz, r, "response", res);
        return r;
    }

}
