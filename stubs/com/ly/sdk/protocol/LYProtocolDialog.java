package com.ly.sdk.protocol;

import android.content.Context;

/**
 * Stand-in for the LY channel SDK's privacy dialog (not served here): the privacy guide is the
 * mid layer's, whose answer is kept as the shared int "mid.agreement.flag" (0 = agreed).
 */
public class LYProtocolDialog {
    public static boolean getIsProtocol(Context context) {
        return context.getSharedPreferences("midsdk_cache", Context.MODE_MULTI_PROCESS).getInt("mid.agreement.flag", -1) == 0;
    }
}
