/*
 * Logs a user in through the "MidSdkLogin" request and hands the reply to the caller's handler. On
 * a zero ret it first caches the login and real-name data, saves the credentials and registers the
 * user with the event API. doLogin stores the credentials and callback in static fields, and the
 * single shared request handler reads them when the reply arrives. Each call therefore replaces
 * the values of any earlier call still pending.
 */
package com.tellelix.sdk.account;

import android.text.TextUtils;

import com.tellelix.api.ActivationApi;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.entity.UserCache;

/***
 * 登录相关接口
 */
public final class LoginApi extends SdkBaseApi {
    private static String userName;
    private static String password;
    private static IMidApiHandler<MidLoginInfo> loginCallback;
    
    /**
     * Replies with a ret other than zero skip all caching and go straight to the callback.
     * Failures become a MidLoginInfo with ret -1 and the exception text.
     */
    private static final IMidRequestHandler<MidLoginInfo> loginRequestHandler = new IMidRequestHandler<MidLoginInfo>() {

        @Override
        public void OnFail(Exception e) {
            MidLoginInfo result = new MidLoginInfo();
            result.ret = -1;
            result.msg = e.toString();
            if (loginCallback != null) {
                loginCallback.onResult(result);
            }
        }

        @Override
        public void OnSuccess(MidLoginInfo msg) {
            if (msg.ret == 0) {
                msg.userName = userName;
                msg.password = password;

                MidRealNameResult realNameInfo = new MidRealNameResult();
                realNameInfo.ret = 0;
                realNameInfo.age = msg.age;
                realNameInfo.hasIdAuth = msg.hasIdAuth;
                // The real-name entry is rebuilt from the login reply's age and hasIdAuth, with
                // ret fixed at 0.
                MidCache.setCache("mid_real_name_info", realNameInfo);

                MidCache.setCache("mid_login_info", msg);

                if (!TextUtils.isEmpty(userName)) {
                    UserCache.saveUser(userName, password);
                }
                ActivationApi.sendCloudStep(10);
                getEventApi().register(msg.uid, msg.isNew);
            }

            if (loginCallback != null) {
                loginCallback.onResult(msg);
            }
        }
    };
    
    private static void doLogin(String userName, String password, IMidApiHandler<MidLoginInfo> handler) {
        LoginApi.userName = userName;
        LoginApi.password = password;

        LoginApi.loginCallback = handler;
        ActivationApi.sendCloudStep(5);
        // When either credential is null, the request is sent with null parameters instead of an
        // array.
        getFactory().getRequest("MidSdkLogin").sendL(
                userName != null && password != null ? new String[] { userName, password } : null,
                MidLoginInfo.class, loginRequestHandler);
    }
    
    public static void login(String userName, String password, IMidApiHandler<MidLoginInfo> callback) {
        doLogin(userName, password, callback);
    }

}
