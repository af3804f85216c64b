package com.ss.bytertc.engine;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public class UserInfo {
    private final String uid;
    private final String extraInfo;

    public UserInfo(String uid, String extraInfo) {
        this.uid = uid;
        this.extraInfo = extraInfo;
    }

    public String getUid() {
        return uid;
    }
}
