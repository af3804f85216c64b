/*
 * Runs the login chain: the channel API reports through loginApiHandler, a ret of 0 sends its msg
 * to the MidToken request, and the token reply passes through getApi().onToken before
 * loginResultHandler merges cached real-name data and notifies the game handler. Cloud step 15 is
 * reported when the token is requested and 25 when it succeeds. login and logout reach the channel
 * API only after initialization.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.tellelix.request.IMidRequestHandler;

import java.lang.reflect.InvocationTargetException;

public final class LoginApi extends ApiManager {
    private static final IMidApiHandler<MidResult> loginApiHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) {
                // On success, msg is reused as the single argument of the token request.
                requestToken(new String[]{result.msg});
            } else {
                MidLoginResult loginResult = new MidLoginResult();
                loginResult.ret = result.ret;
                loginResult.msg = result.msg;
                getHandler().onLogin(loginResult);
            }
        }
    };

    private static final IMidRequestHandler<MidLoginResult> tokenHandler = new IMidRequestHandler<MidLoginResult>() {
        @Override
        public void OnSuccess(MidLoginResult result) {
            // A false return from onToken stops delivery here; onToken is also handed
            // loginResultHandler.
            if (getApi().onToken(result, loginResultHandler)) {
                if (result.ret == 0) {
                    ActivationApi.sendCloudStep(25);
                }
                loginResultHandler.onResult(result);
            }
        }

        @Override
        public void OnFail(Exception e) {
            e.printStackTrace();
            MidLog.d(e.toString());
            MidLoginResult fail = new MidLoginResult();
            fail.ret = -1;
            fail.msg = "获取token失败";
            getHandler().onLogin(fail);
        }
    };

    private static final IMidApiHandler<MidLoginResult> loginResultHandler = new IMidApiHandler<MidLoginResult>() {
        @Override
        public void onResult(MidLoginResult result) {
            if (result == null) return;
            MidRealNameResult cached = MidCache.getCache("mid_real_name_info", MidRealNameResult.class);
            if (cached != null) {
                // Age and ID-auth status come from the cached real-name result when one exists,
                // overriding the token reply.
                result.age = cached.age;
                result.hasIdAuth = cached.hasIdAuth;
            }
            // The channel API gets newUser while the event API gets isNew, two separate fields.
            getApi().isNew(result.newUser);
            getEventApi().isNew(result.isNew);
            getHandler().onLogin(result);
        }
    };

    public static void registerLoginHandler(MidBaseChannelApi api) {
        api.setLoginApiHandler(loginApiHandler);
    }

    public static void forwardRegister(boolean isNew) {
        MidBaseChannelApi midApi = getMidApi();
        try {
            // Looked up by reflection, so a channel API without register(boolean) only prints a
            // stack trace.
            midApi.getClass().getMethod("register", boolean.class).invoke(midApi, isNew);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private static void requestToken(String[] args) {
        ActivationApi.sendCloudStep(15);
        getFactory().getRequest("MidToken")
                .sendL(args, getApi().getTokenParams(), MidLoginResult.class, tokenHandler);
    }

    public static String getPlatformId() {
        return getApi().getPlatformId();
    }

    public static void login() {
        if (isIsInit()) getApi().onLogin();
    }

    public static void logout() {
        if (isIsInit()) getApi().onLogout();
    }
}
