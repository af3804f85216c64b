/*
 * Requests SMS verification codes for four purposes through the same "MidSdkSmsCode" request. Each
 * request carries a code type and a target kind, and two of them also carry the cached access
 * token. All four share one static callback and one request handler, so a later call replaces the
 * handler of an earlier pending one.
 */
package com.tellelix.sdk.account;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidDialog;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

public final class SmsCodeApi extends SdkBaseApi {
    private static IMidApiHandler<MidResult> callback;
    /**
     * The user always sees a dialog, but the callback only runs on ret 0. Failures and non-zero
     * replies are reported through the dialog alone.
     */
    private static final IMidRequestHandler<MidResult> smsCodeRequestHandler = new IMidRequestHandler<MidResult>() {

        @Override
        public void OnFail(Exception e) {
            e.printStackTrace();
            // The text uses getMessage, so a null message shows as the word null in the dialog.
            MidDialog.showMessage(null, "获取验证码失败：error，" + e.getMessage());
        }

        @Override
        public void OnSuccess(MidResult msg) {
            if (msg.ret == 0) {
                MidDialog.showMessage(null, "获取验证码成功");
                if (callback != null) {
                    callback.onResult(msg);
                }
            } else {
                MidDialog.showMessage(null, "获取验证码失败：" + msg.msg);
            }
        }
    };
    
    // Code type 3, sent by phone with the access token
    public static void sendRegisterSms(String userName, IMidApiHandler<MidResult> handler) {
        callback = handler;
        // Parameters are the target, code type and target kind, followed by the token when one is
        // sent.
        getFactory().getRequest("MidSdkSmsCode").sendL(
                new Object[] { userName, 3, "phone", MidCache.getSharedString("mid_access_token") },
                MidResult.class, smsCodeRequestHandler);
    }
    
    // Code type 2, sent by user name
    public static void sendUsernameSms(String username, IMidApiHandler<MidResult> handler) {
        callback = handler;
        getFactory().getRequest("MidSdkSmsCode").sendL(new Object[] { username, 2, "username" }, MidResult.class,
                smsCodeRequestHandler);
    }
    
    
    // Code type 1, sent by phone
    public static void sendPhoneSms(String tel, IMidApiHandler<MidResult> handler) {
        callback = handler;
        getFactory().getRequest("MidSdkSmsCode").sendL(new Object[] { tel, 1, "phone" }, MidResult.class,
                smsCodeRequestHandler);
    }
    
    
    // Code type 4, sent by phone with the access token
    public static void sendBindSms(String tel, IMidApiHandler<MidResult> handler) {
        callback = handler;
        getFactory().getRequest("MidSdkSmsCode").sendL(
                new Object[] { tel, 4, "phone", MidCache.getSharedString("mid_access_token") },
                MidResult.class, smsCodeRequestHandler);
    }
}
