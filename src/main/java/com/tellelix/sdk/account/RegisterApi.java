/*
 * Registers accounts, with or without a verification code, and changes passwords. Both flows store
 * the user name and password in shared static fields before sending. A successful registration
 * reply is stamped with them, cached as the login and real-name info, saved to UserCache when the
 * name is non-empty, and registered with the event API. A successful password change saves them to
 * UserCache. Each flow's caller handler sits in a static field that the next call of that flow
 * replaces.
 */
package com.tellelix.sdk.account;

import android.text.TextUtils;

import com.tellelix.api.ApiManager;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidDialog;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.entity.UserCache;

/***
 * 注册相关接口
 */
public final class RegisterApi extends SdkBaseApi {
    /**
     * Shared by registration and password change, so the reply handled last uses whichever flow
     * set them most recently.
     */
    private static String userName;
    private static String password;
    private static IMidApiHandler<MidLoginInfo> registerCallback;
    private static IMidApiHandler<MidResult> passwordCallback;

    private static final IMidRequestHandler<MidLoginInfo> registerRequestHandler = new IMidRequestHandler<MidLoginInfo>() {

        @Override
        public void OnFail(Exception e) {
            MidLoginInfo result = new MidLoginInfo();
            result.ret = -1;
            result.msg = e.toString();
            if (registerCallback != null) {
                registerCallback.onResult(result);
            }
        }

        @Override
        public void OnSuccess(MidLoginInfo msg) {
            // Non-zero replies reach the callback untouched, with nothing cached or saved.
            if (msg.ret == 0) {
                msg.userName = userName;
                msg.password = password;

                MidRealNameResult realNameInfo = new MidRealNameResult();
                realNameInfo.ret = 0;
                realNameInfo.age = msg.age;
                realNameInfo.hasIdAuth = msg.hasIdAuth;
                MidCache.setCache("mid_real_name_info", realNameInfo);

                MidCache.setCache("mid_login_info", msg);

                if (!TextUtils.isEmpty(userName)) {
                    UserCache.saveUser(userName, password);
                }
                ApiManager.getEventApi().register(msg.uid, msg.isNew);
            }
            if (registerCallback != null) {
                registerCallback.onResult(msg);
            }
        }
    };

    /**
     * Every outcome shows a dialog, but passwordCallback only hears about ret 0. Failures and
     * non-zero replies reach the user only through the dialog text.
     */
    private static final IMidRequestHandler<MidResult> modifyPasswordRequestHandler = new IMidRequestHandler<MidResult>() {

        @Override
        public void OnFail(Exception e) {
            e.printStackTrace();
            MidDialog.showMessage(null, e.getMessage());
        }

        @Override
        public void OnSuccess(MidResult result) {
            MidDialog.showMessage(null, result.msg);
            if (result.ret == 0) {
                if (!TextUtils.isEmpty(userName)) {
                    UserCache.saveUser(userName, password);
                }
                if (passwordCallback != null) {
                    passwordCallback.onResult(result);
                }
            }
        }
    };

    /**
     * The code is sent last, after isBind, as the fourth parameter.
     */
    public static void registerWithCode(String aUserName, String aPassword, String validCode, boolean isBind,
            IMidApiHandler<MidLoginInfo> handler) {
        registerCallback = handler;

        userName = aUserName;
        password = aPassword;
        getFactory().getRequest("MidSdkRegister")
                .sendL(new Object[] { aUserName, aPassword, isBind, validCode }, MidLoginInfo.class,
                        registerRequestHandler);
    }

    /**
     * Sends the same request without the fourth parameter.
     */
    public static void registerWithoutCode(String aUserName, String aPassword, boolean isBind,
            IMidApiHandler<MidLoginInfo> handler) {
        registerCallback = handler;

        userName = aUserName;
        password = aPassword;
        getFactory().getRequest("MidSdkRegister").sendL(new Object[] { aUserName, aPassword, isBind },
                MidLoginInfo.class, registerRequestHandler);
    }

    /**
     * The new credentials are stored before sending, so that a successful reply saves them to
     * UserCache.
     */
    public static void modifyPassword(String aUserName, String aPassword, String validCode,
            IMidApiHandler<MidResult> handler) {
        userName = aUserName;
        password = aPassword;
        passwordCallback = handler;
        getFactory().getRequest("MidSdkModifyPassword").sendL(new Object[] { aUserName, aPassword, validCode },
                MidResult.class, modifyPasswordRequestHandler);
    }

}
