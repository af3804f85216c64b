package com.ss.bytertc.engine.data;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public class LocalAudioPropertiesInfo {
    public AudioPropertiesInfo audioPropertiesInfo;

    public LocalAudioPropertiesInfo(AudioPropertiesInfo info) {
        this.audioPropertiesInfo = info;
    }
}
