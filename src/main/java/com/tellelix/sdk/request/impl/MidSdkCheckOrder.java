/*
 * Builds the form POST that asks the server for an order's status, choosing the endpoint from how
 * many arguments the caller passes; parsing the reply is left to MidAbstractToMidResult.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.MidApiEndpoint;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidSdkCheckOrder extends MidAbstractToMidResult {
    @Override
    public void setRequest(Object[] args, FormRequest postRequest) throws HttpRequestException {
        // A null array is rejected in the same way as an unsupported argument count.
        if (args == null) {
            throw new HttpRequestException("请求参数不足");
        }
        int argsLen = args.length;

        MidApiEndpoint endpoint;

        // The number of arguments selects which payment channel is checked.
        switch (argsLen) {
            case 1:
                endpoint = MidApiEndpoint.ALI_ORDER_CHECK;
                break;
            case 2:
                endpoint = MidApiEndpoint.WX_ORDER_CHECK;
                break;
            case 3:
                endpoint = MidApiEndpoint.PAY_ORDER_CHECK;
                break;
            default:
                throw new HttpRequestException("请求参数不足");
        }

        // Only args[0], the order id, is sent whatever the count, so extra arguments only select
        // the channel; the signature is over appId followed by the id, e.g. appId "a1" and id "o9"
        // sign "a1o9" with appKey.
        postRequest.setUrl(endpoint.getUrl());
        postRequest.addParam("version", getConfig().version)
                .addParam("appid", getConfig().appId)
                .addParam("oid", args[0])
                .addParam("signature", signature(getConfig().appId + args[0], getConfig().appKey))
                .asPost();
    }
}
