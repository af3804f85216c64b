package com.ss.bytertc.engine.type;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public enum AudioDeviceType {
    AUDIO_DEVICE_TYPE_CAPTURE_DEVICE, AUDIO_DEVICE_TYPE_RENDER_DEVICE
}
