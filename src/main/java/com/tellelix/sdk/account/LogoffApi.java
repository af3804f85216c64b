/*
 * Sends account-cancellation requests with a token, and exposes the app-config request sender from
 * the shared factory. logoffUser wraps the caller's handler directly, so each call gets its own
 * request handler and no static state is involved.
 */
package com.tellelix.sdk.account;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.IMidRequestSender;
import com.tellelix.sdk.entity.MidNotice;

public final class LogoffApi extends SdkBaseApi {

    private static IMidApiHandler<MidNotice> noticeCallback;

    static {
        new IMidRequestHandler<MidNotice>() {

            @Override
            public void OnFail(Exception e) {
                if (noticeCallback != null) {
                    MidNotice notice = new MidNotice();
                    notice.ret = -1;
                    notice.msg = e.toString();
                    noticeCallback.onResult(notice);
                }
            }

            @Override
            public void OnSuccess(MidNotice notice) {
                if (noticeCallback != null) {
                    noticeCallback.onResult(notice);
                }
            }
        };
    }
    
    
    /**
     * On success the handler receives the server result unchanged. On failure it gets a new
     * MidResult with ret -1 and no message assigned. The handler is called without a null check.
     */
    public static void logoffUser(String token, final IMidApiHandler<MidResult> handler) {
        getFactory()
                .getRequest("MidLogoffUser")
                .sendL(new String[] { token }, MidResult.class,
                        new IMidRequestHandler<MidResult>() {
                            
                            @Override
                            public void OnSuccess(MidResult result) {
                                handler.onResult(result);
                            }
                            
                            @Override
                            public void OnFail(Exception e) {
                                MidResult result = new MidResult();
                                result.ret = -1;
                                handler.onResult(result);
                            }
                        });
    }
    

    /**
     * Returns the sender without sending anything; the caller supplies the parameters and a
     * handler.
     */
    public static IMidRequestSender getAppConfigRequest() {
        return getFactory().getRequest("MidAppConfig");
    }

}
