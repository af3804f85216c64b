package com.ss.bytertc.engine.data;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public enum RemoteAudioState {
    REMOTE_AUDIO_STATE_STOPPED, REMOTE_AUDIO_STATE_STARTING
}
