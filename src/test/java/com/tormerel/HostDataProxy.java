/*
 * Answers the analytics library's questions about the device, SDK build, channel and player,
 * mostly with fixed strings. Only the Android id, the device model, the installation id, the
 * session id and the account fields are looked up. Each is read at the moment the library calls,
 * so nothing is cached here.
 */
package com.tormerel;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tormerel.jtlyanalyticsV2.plugin.PointDataProxy;

/**
 * What a host app hands the analytics library: its device, SDK and player data.
 */
public class HostDataProxy implements PointDataProxy {
    /**
     * Public and mutable so a caller can switch sessions. getSessionId returns whatever this holds
     * at call time, null included.
     */
    public String sessionId = "session-1";

    @Override
    public String getAndroidId(Context context) {
        // Read through the context's content resolver on every call, not stored by this proxy.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getSdkVersion(Context context) {
        return "2.0.2";
    }

    @Override
    public String getSdkBuild(Context context) {
        return "70";
    }

    @Override
    public String getChannelId(Context context) {
        return "1";
    }

    @Override
    public String getChannelSortId(Context context) {
        return "1";
    }

    @Override
    public String getCurrentImei(Context context) {
        return "";
    }

    @Override
    public String getWebViewUA(Context context) {
        return "QiQuLe";
    }

    @Override
    public String getPhone(Context context) {
        return "";
    }

    @Override
    public String getIMSI(Context context) {
        return "";
    }

    @Override
    public String getSdkServerType(Context context) {
        return "CMGE";
    }

    @Override
    public String getPackageType(Context context) {
        return "STANDARD";
    }

    @Override
    public String getSdkUiType(Context context) {
        return "API";
    }

    @Override
    public String getLocalUUID(Context context) {
        // Delegates to InstallationIdStore, so this proxy keeps no id of its own for the context.
        return InstallationIdStore.getInstallationId(context);
    }

    @Override
    public String getAccountId(Context context) {
        // These three are read from the CommonData singleton's fields on every call rather than
        // copied at init. Whatever those fields hold when the library asks is what it gets.
        return CommonData.getInstance().userId;
    }

    @Override
    public String getAccountNum(Context context) {
        return CommonData.getInstance().account;
    }

    @Override
    public String getChannelAccountId(Context context) {
        return CommonData.getInstance().channelUserId;
    }

    @Override
    public String getSubpackageId(Context context) {
        return "";
    }

    @Override
    public String getSessionId(Context context) {
        return sessionId;
    }

    @Override
    public String getOaid(Context context) {
        return "";
    }

    @Override
    public String getPhoneMod(Context context) {
        return Build.MODEL;
    }
}
