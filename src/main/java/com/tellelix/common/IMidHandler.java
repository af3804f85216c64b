/*
 * Callbacks that deliver the outcome of each SDK operation (initialisation, login, logout,
 * payment, exit and real-name check), each with its own result type.
 */
package com.tellelix.common;

import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;

public interface IMidHandler {
    void onInit(MidResult result);
    void onLogin(MidLoginResult result);
    void onLogout(MidResult result);
    void onPay(MidResult result);
    void onExit(MidResult result);
    void onRealName(MidRealNameResult realNameResult);
}
