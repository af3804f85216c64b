package com.ly.sdk.eventlog;

/**
 * Stand-in for the LY channel SDK's event log (not served here): whether its V2 event SDK has
 * been started, which only the LY channel does.
 */
public class LYSDKEventV2 {
    public static boolean init = false;
}
