package com.ss.bytertc.engine.data;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public class RemoteAudioPropertiesInfo {
    public RemoteStreamKey streamKey;
    public AudioPropertiesInfo audioPropertiesInfo;

    public RemoteAudioPropertiesInfo(RemoteStreamKey key, AudioPropertiesInfo info) {
        this.streamKey = key;
        this.audioPropertiesInfo = info;
    }
}
