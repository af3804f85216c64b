/*
 * Reports user actions through "MidPushUserAction", each tagged with a session id, a code, an
 * extra value and a uid. Most reports ignore the reply. The simple and logout reports instead wait
 * for the reply, success or failure, and then call the exit handler with ret 0 and an empty
 * message.
 */
package com.tellelix.sdk.account;

import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

import java.util.UUID;

public class UserActionReporter extends SdkBaseApi {

    /**
     * Stays null until newSessionId runs, and every report sends its current value.
     */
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
        
        
    private static void sendAction(int code, int extraInfo, String uid) {
        getFactory().getRequest("MidPushUserAction")
                .send(new Object[] { sessionId, code, extraInfo, uid }, MidResult.class, noOpResultHandler);
    }
    
    
    private static void sendActionWithCode(int code, String uid) {
        getFactory().getRequest("MidPushUserAction")
                .sendL(new Object[] { sessionId, code, 0, uid }, MidResult.class, exitResultHandler);
    }

    public static void reportEvent(String uid) {
        sendAction(0, 0, uid);
    }

    /**
     * Sends the same code 0 and extra 0 as reportEvent, but its reply, success or failure,
     * triggers exitApp.
     */
    public static void reportEventSimple(String uid) {
        sendActionWithCode(0, uid);
    }
    
    public static void reportPaymentEvent(String uid) {
        sendAction(1, 0, uid);
    }
    
    public static void newSessionId() {
        // Removing the dashes leaves the 32 hex digits of a random UUID.
        sessionId = UUID.randomUUID().toString().replaceAll("-", "");
    }
    
    public static void reportRegisterEvent(String uid) {
        sendAction(0, 2, uid);
    }
    
    private static void exitApp() {
        MidResult result = new MidResult();
        result.ret = 0;
        result.msg = "";
        getHandler().onExit(result);
    }
    
    public static void reportLogoutEvent(String uid) {
        sendActionWithCode(2, uid);
    }
}
