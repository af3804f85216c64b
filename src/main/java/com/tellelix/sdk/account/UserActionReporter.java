package com.tellelix.sdk.account;

import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

import java.util.UUID;

public class UserActionReporter extends SdkBaseApi {

    private static String sessionId;
    private static final IMidRequestHandler<MidResult> noOpResultHandler = new IMidRequestHandler<MidResult>() {

        @Override
        public void OnSuccess(MidResult result) {
            // Ignore
        }

        @Override
        public void OnFail(Exception e) {
            // Ignore
        }
    };
    
    private static final IMidRequestHandler<MidResult> exitResultHandler = new IMidRequestHandler<MidResult>() {

        @Override
        public void OnSuccess(MidResult result) {
            exitApp();
        }

        @Override
        public void OnFail(Exception e) {
            exitApp();
        }};
        
        
    private static void sendAction(int code, int extraInfo, String content) {
        getFactory().getRequest("MidPushUserAction")
                .send(new Object[] { sessionId, code, extraInfo, content }, MidResult.class, noOpResultHandler);
    }
    
    
    private static void sendActionWithCode(int code, String content) {
        getFactory().getRequest("MidPushUserAction")
                .sendL(new Object[] { sessionId, code, 0, content }, MidResult.class, exitResultHandler);
    }

    public static void reportEvent(String eventJson) {
        sendAction(0, 0, eventJson);
    }

    public static void reportEventSimple(String eventJson) {
        sendActionWithCode(0, eventJson);
    }
    
    public static void reportPaymentEvent(String eventJson) {
        sendAction(1, 0, eventJson);
    }
    
    public static void newSessionId() {
        sessionId = UUID.randomUUID().toString().replaceAll("-", "");
    }
    
    public static void reportRegisterEvent(String eventJson) {
        sendAction(0, 2, eventJson);
    }
    
    private static void exitApp() {
        MidResult result = new MidResult();
        result.ret = 0;
        result.msg = "";
        getHandler().onExit(result);
    }
    
    public static void reportLogoutEvent(String eventJson) {
        sendActionWithCode(2, eventJson);
    }
}
