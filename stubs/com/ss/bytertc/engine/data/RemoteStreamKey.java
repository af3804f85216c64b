package com.ss.bytertc.engine.data;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public class RemoteStreamKey {
    private final String roomId;
    private final String userId;

    public RemoteStreamKey(String roomId, String userId) {
        this.roomId = roomId;
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }
}
