package com.ss.bytertc.engine.data;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public class AudioPropertiesInfo {
    public int linearVolume;

    public AudioPropertiesInfo(int linearVolume) {
        this.linearVolume = linearVolume;
    }
}
