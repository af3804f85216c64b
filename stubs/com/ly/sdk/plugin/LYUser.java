package com.ly.sdk.plugin;

/**
 * Stand-in for the LY channel SDK's user plug-in (not served here): it holds no MSA ids, so the
 * OAID parameters are an empty JSON object.
 */
public class LYUser {
    private static final LYUser instance = new LYUser();

    public static LYUser getInstance() {
        return instance;
    }

    public String getOAIDParams() {
        return "{}";
    }
}
