/*
 * Each getInstance call builds a new config holding the three values.
 */
package cn.thinkingdata.android;

import android.content.Context;

/**
 * Stand-in for ThinkingData's configuration (the ThinkingData SDK is not served here): which
 * project the events belong to and the receiver they go to.
 */
public class TDConfig {
    final String appId;
    final String serverUrl;
    final String name;

    private TDConfig(String appId, String serverUrl, String name) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.name = name;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl, String name) {
        return new TDConfig(appId, serverUrl, name);
    }
}
