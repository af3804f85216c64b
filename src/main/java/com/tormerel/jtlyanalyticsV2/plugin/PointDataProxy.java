/*
 * Every getter takes a Context and returns a String. The interface has no default methods, so an
 * implementation must answer all twenty.
 */
package com.tormerel.jtlyanalyticsV2.plugin;

import android.content.Context;

/**
 * What the host app tells the analytics library about the device, the SDK and the player.
 */
public interface PointDataProxy {
    String getAndroidId(Context context);

    String getSdkVersion(Context context);

    String getSdkBuild(Context context);

    /**
     * The channel ids can also be read from ms.txt through AssetsUtil.
     */
    String getChannelId(Context context);

    String getChannelSortId(Context context);

    String getCurrentImei(Context context);

    String getWebViewUA(Context context);

    String getPhone(Context context);

    String getIMSI(Context context);

    /**
     * Config.SDKSERVERTYPE holds a fixed value for this kind.
     */
    String getSdkServerType(Context context);

    String getPackageType(Context context);

    String getSdkUiType(Context context);

    String getLocalUUID(Context context);

    String getAccountId(Context context);

    String getAccountNum(Context context);

    String getChannelAccountId(Context context);

    String getSubpackageId(Context context);

    String getSessionId(Context context);

    String getOaid(Context context);

    String getPhoneMod(Context context);
}
