package com.ss.bytertc.engine.data;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public enum AudioRoute {
    AUDIO_ROUTE_SPEAKERPHONE
}
