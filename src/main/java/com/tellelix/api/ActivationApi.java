/*
 * Drives the activation registration and cloud-step reporting requests. startActivation registers
 * at once when the config reports isIdfa; otherwise it starts activationTimer, whose listener
 * counts ticks and registers once isIdfa turns true or on the fifth tick, cancelling the timer
 * first. Step and register replies only reach the log.
 */
package com.tellelix.api;

import com.tellelix.common.MidCountDownTimer;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.tellelix.request.IMidRequestHandler;

public final class ActivationApi extends ApiManager {
    private static MidCountDownTimer activationTimer;
    /**
     * Shared by all ticks and never reset, which is enough because the started flag allows only
     * one timer.
     */
    private static int tickCount;
    private static boolean started;

    private static final MidCountDownTimer.CountDownListener tickCallback = new MidCountDownTimer.CountDownListener() {
        @Override
        public void onFinish() {}

        @Override
        public void onTick(long millisUntilFinished) {
            ++tickCount;
            MidLog.d("activation countDownTimer tickCount: " + tickCount);
            MidConfig config = ConfigManager.getInstance().getConfig();
            // A null config skips the check but the tick is still counted, so the fifth-tick
            // fallback fires on the first tick from the fifth on that finds a config.
            if (config == null) return;
            if (config.isIdfa || tickCount >= 5) {
                // Cancels the timer before sending the single registration request.
                if (activationTimer != null) activationTimer.cancel();
                registerHotCloud();
            }
        }

        @Override
        public void onStart() {}
    };

    private static final IMidRequestHandler<MidResult> stepHandler = new IMidRequestHandler<MidResult>() {
        @Override
        public void OnSuccess(MidResult result) {}

        @Override
        public void OnFail(Exception e) {}
    };

    private static final IMidRequestHandler<MidResult> registerHandler = new IMidRequestHandler<MidResult>() {
        public void OnSuccess(MidResult result) {
            MidLog.d("activation result:" + result.ret + "," + result.msg);
        }

        public void OnFail(Exception e) {
            e.printStackTrace();
            MidLog.d("activation http error:" + e.toString());
        }
    };

    public static void prepare() {}

    public static void sendCloudStep(int step) {
        getFactory().getRequest("MidSdkCloudStep")
                .send(new Object[]{step}, MidResult.class, stepHandler);
    }

    private static void registerHotCloud() {
        getFactory().getRequest("MidHotCloudRegister")
                .send(null, MidResult.class, registerHandler);
    }

    static synchronized void startActivation() {
        if (started) return;
        // Set before the config check, so a call made while the config is still null is not
        // retried by later calls.
        started = true;
        MidLog.d("start activation");
        MidConfig config = ConfigApi.getMidConfig();
        if (config == null) return;
        if (config.isIdfa) {
            registerHotCloud();
        } else {
            activationTimer = new MidCountDownTimer(1000L, tickCallback);
            activationTimer.start();
        }
    }
}
