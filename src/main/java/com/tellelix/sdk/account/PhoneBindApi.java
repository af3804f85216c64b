/*
 * Binds an identity card, or binds and unbinds a phone number, for the current account. Each
 * request also sends the access token read from MidCache at call time. Each request kind reports
 * through a static caller handler and a shared request handler. bindPhone and unbindPhone share
 * the same pair, so the most recent call of either owns the reply.
 */
package com.tellelix.sdk.account;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

public final class PhoneBindApi extends SdkBaseApi {
    
    private static IMidApiHandler<MidResult> bindPhoneHandler;
    private static IMidApiHandler<MidRealNameResult> bindIdCardHandler;
    
    
    /**
     * Failure results use the exception's getMessage, which can be null, rather than its full
     * text.
     */
    private static final IMidRequestHandler<MidResult> phoneResultHandler = new IMidRequestHandler<MidResult>() {

        @Override
        public void OnFail(Exception e) {
            if (bindPhoneHandler != null) {
                MidResult result = new MidResult();
                result.ret = -1;
                result.msg = e.getMessage();
                bindPhoneHandler.onResult(result);
            }
        }

        @Override
        public void OnSuccess(MidResult result) {
            if (bindPhoneHandler != null) {
                bindPhoneHandler.onResult(result);
            }
        }
    };
    
    /**
     * The real-name reply is passed through as is; nothing here updates the cached real-name
     * entry.
     */
    private static final IMidRequestHandler<MidRealNameResult> realNameHandler = new IMidRequestHandler<MidRealNameResult>() {

        @Override
        public void OnFail(Exception e) {
            if (bindIdCardHandler != null) {
                MidRealNameResult result = new MidRealNameResult();
                result.ret = -1;
                result.msg = e.getMessage();
                bindIdCardHandler.onResult(result);
            }
        }

        @Override
        public void OnSuccess(MidRealNameResult result) {
            if (bindIdCardHandler != null) {
                bindIdCardHandler.onResult(result);
            }
        }
    };
    
    public static void bindIdCard(String name, String idNumber, IMidApiHandler<MidRealNameResult> handler) {
        bindIdCardHandler = handler;
        // Parameters go out as name, id number, then the access token.
        getFactory().getRequest("MidSdkBindIdCard").sendL(
                new Object[] { name, idNumber, MidCache.getSharedString("mid_access_token") }, MidRealNameResult.class,
                realNameHandler);
    }

    
    public static void bindPhone(String tel, String validCode, IMidApiHandler<MidResult> handler) {
        bindPhoneHandler = handler;
        getFactory().getRequest("MidSdkBindPhone").sendL(
                new Object[] { tel, validCode, MidCache.getSharedString("mid_access_token") }, MidResult.class,
                phoneResultHandler);
    }
    
    
    /**
     * Uses the same static handler as bindPhone, so starting an unbind while a bind is pending
     * sends the bind reply to the unbind handler.
     */
    public static void unbindPhone(String tel, String validCode, IMidApiHandler<MidResult> handler) {
        bindPhoneHandler = handler;
        getFactory().getRequest("MidSdkUnbindPhone").sendL(
                new Object[] { tel, validCode, MidCache.getSharedString("mid_access_token") }, MidResult.class,
                phoneResultHandler);
    }
}
