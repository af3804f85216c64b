/*
 * Polls an account's freeze status: each tick of freezeTimer sends a MidFreezeAccount request for
 * accountId, with the singleton instance as the reply handler. A ret of -1803 cancels the timer
 * and shows an exit dialog tied to alertHandler, a ret of -554 shows a warning with the server's
 * message, and other results and failures are ignored.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCountDownTimer;
import com.tellelix.common.MidDialog;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

public class AccountFreezeHandler extends ApiManager
        implements MidCountDownTimer.CountDownListener, IMidRequestHandler<MidResult> {

    private static final AccountFreezeHandler instance = new AccountFreezeHandler();
    private static MidCountDownTimer freezeTimer;
    private static String accountId;
    private static IMidApiHandler<MidResult> alertHandler;

    @Override
    public void onFinish() {}

    @Override
    public void onTick(long millisUntilFinished) {
        getFactory().getRequest("MidFreezeAccount")
                .send(new String[]{accountId}, MidResult.class, instance);
    }

    @Override
    public void onStart() {}

    public static void cancelTimer() {
        // Does nothing while freezeTimer is null, so it can be called before any timer exists.
        if (freezeTimer != null) freezeTimer.cancel();
    }

    @Override
    public void OnSuccess(MidResult result) {
        if (result.ret == -1803) {
            cancelTimer();
            MidDialog.showExitDialog("您的账号异常，请联系游戏客服。", alertHandler);
        } else if (result.ret == -554) {
            MidDialog.showMessage("警告", result.msg);
        }
    }

    @Override
    public void OnFail(Exception e) {}
}
