package com.ss.bytertc.engine.type;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public enum ChannelProfile {
    CHANNEL_PROFILE_INTERACTIVE_PODCAST
}
