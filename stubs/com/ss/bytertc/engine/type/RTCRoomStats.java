package com.ss.bytertc.engine.type;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here): what a room reports when it is left.
 */
public class RTCRoomStats {
    public int users;
}
