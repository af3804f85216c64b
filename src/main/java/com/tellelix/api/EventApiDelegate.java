/*
 * Sends game event and device data to the server and forwards lifecycle, login and charge
 * callbacks to an optional extension loaded by reflection. The extension is only created in init
 * or onCreate; the other forwarding methods skip it while it is null. Charge calls also need the
 * static enabled and agreed flags. saveDeviceInfoDelayed sends device info at once when the config
 * reports isIdfa, or through a SaveGameInfoTimer that waits for isIdfa or the fifth tick.
 */
package com.tellelix.api;

import android.content.Context;
import android.os.Bundle;

import com.tellelix.common.IMidEventApi;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidCountDownTimer;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.tellelix.request.IMidRequestHandler;

public final class EventApiDelegate extends ApiManager implements IMidEventApi {
    /**
     * Static, so disable and enable affect every instance; while false, setAgreed is ignored and
     * isBlocked returns true.
     */
    private static boolean enabled = true;
    private static boolean agreed;
    /**
     * Null until getExEventApi succeeds; a failed load is tried again on the next init or
     * onCreate.
     */
    private IMidEventApi eventExApi;

    /**
     * The newest SaveGameInfoTimer's timer; each SaveGameInfoTimer cancels its own timer.
     */
    private static MidCountDownTimer pendingTimer;

    private static final IMidRequestHandler<MidResult> saveHandler = new IMidRequestHandler<MidResult>() {
        public void OnSuccess(MidResult result) {
            MidLog.d("saveUserGameInfo result:" + result.ret + "," + result.msg);
        }

        public void OnFail(Exception e) {
            MidLog.d("saveUserGameInfo http error:" + e.toString());
        }
    };

    /**
     * Holds one delayed device-info send; its timer field must be set before the timer starts
     * because onTick cancels it.
     */
    private static class SaveGameInfoTimer implements MidCountDownTimer.CountDownListener {
        private final String deviceId;
        private final String channel;
        private final String appId;
        private final String gameId;
        /**
         * Per listener, so each delayed save counts its own ticks from zero.
         */
        private int tickCount = 0;
        private MidCountDownTimer timer;

        SaveGameInfoTimer(String deviceId, String channel, String appId, String gameId) {
            this.deviceId = deviceId;
            this.channel = channel;
            this.appId = appId;
            this.gameId = gameId;
        }

        @Override
        public void onFinish() {}

        @Override
        public void onTick(long millisUntilFinished) {
            ++tickCount;
            MidConfig config = ConfigManager.getInstance().getConfig();
            // A null config skips the check, but the tick has already been counted.
            if (config == null) return;
            // Example: with isIdfa false, ticks 1 to 4 do nothing and the fifth cancels the timer
            // and sends the device info.
            if (config.isIdfa || tickCount >= 5) {
                timer.cancel();
                sendDeviceInfo(deviceId, channel, appId, gameId);
            }
        }

        @Override
        public void onStart() {}
    }

    private static void sendDeviceInfo(String deviceId, String channel, String appId, String gameId) {
        getFactory().getRequest("MidSaveUserGameDevice")
                .send(new Object[]{gameId, channel, appId, deviceId}, MidResult.class, saveHandler);
    }

    public static void setAgreed(boolean value) {
        // Ignored while disabled, so agreed keeps its last value and re-enabling brings it back
        // into effect.
        if (enabled) agreed = value;
    }

    public static void saveDeviceInfoDelayed(String deviceId, String channel, String appId, String gameId) {
        MidConfig config = ConfigApi.getMidConfig();
        if (config == null) return;
        if (config.isIdfa) {
            sendDeviceInfo(deviceId, channel, appId, gameId);
        } else {
            SaveGameInfoTimer listener = new SaveGameInfoTimer(deviceId, channel, appId, gameId);
            // The listener's timer is assigned before start, since its onTick calls timer.cancel.
            pendingTimer = listener.timer = new MidCountDownTimer(1000L, listener);
            pendingTimer.start();
        }
    }

    public static void disable() { enabled = false; }
    public static void enable() { enabled = true; }

    private IMidEventApi getExEventApi() {
        // A cached instance skips reflection; on any failure null is returned and nothing is
        // cached.
        if (eventExApi != null) return eventExApi;
        try {
            // Class.newInstance needs an accessible no-argument constructor; a missing class is
            // only logged, while other failures print a stack trace.
            eventExApi = (IMidEventApi) Class.forName("com.tellelix.MidEventExApi").newInstance();
            return eventExApi;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            MidLog.d("Didn't find class \"com.tellelix.MidEventExApi\"");
        }
        return null;
    }

    /**
     * True unless both enabled and agreed; the charge methods return early in that state.
     */
    private boolean isBlocked() { return !(enabled && agreed); }

    @Override
    public void charegeEnd(String orderId) {
        if (isBlocked()) return;
        if (eventExApi != null) eventExApi.charegeEnd(orderId);
    }

    @Override
    public void chargeBeg(String orderId, String productId, double price, double buyCount) {
        if (isBlocked()) return;
        if (eventExApi != null) eventExApi.chargeBeg(orderId, productId, price, buyCount);
    }

    @Override
    public void event(MidEventParams params) {
        // Only type 1 events are cached under mid_event_info, but every event is sent and
        // forwarded.
        if (params.type == 1) MidCache.setCache("mid_event_info", params);
        // Sent regardless of the enabled and agreed flags, unlike the charge methods.
        getFactory().getRequest("MidSaveUserGameInfo")
                .send(new Object[]{params.userId, params.roleId, params.serverId, params.serverName,
                        params.roleName, params.roleLevel, params.roleVipLevel}, MidResult.class, saveHandler);
        getApi().onEvent(params);
        if (eventExApi != null) eventExApi.event(params);
    }

    @Override
    public void init(Context context) {
        IMidEventApi api = getExEventApi();
        if (api != null) api.init(context);
    }

    @Override
    public void isNew(boolean isNew) {
        if (eventExApi != null) eventExApi.isNew(isNew);
    }

    @Override
    public void onCreate(Context context, Bundle bundle) {
        IMidEventApi api = getExEventApi();
        if (api != null) api.onCreate(context, bundle);
    }

    @Override
    public void onPause() {
        if (eventExApi != null) eventExApi.onPause();
    }

    @Override
    public void onResume() {
        if (eventExApi != null) eventExApi.onResume();
    }

    @Override
    public void register(String platformId, boolean register) {
        if (eventExApi != null) eventExApi.register(platformId, register);
    }
}
