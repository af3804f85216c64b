package com.ss.bytertc.engine.type;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public enum MediaStreamType {
    RTC_MEDIA_STREAM_TYPE_AUDIO
}
