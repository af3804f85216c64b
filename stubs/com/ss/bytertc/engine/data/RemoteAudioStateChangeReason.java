package com.ss.bytertc.engine.data;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here).
 */
public enum RemoteAudioStateChangeReason {
    REMOTE_AUDIO_STATE_CHANGE_REASON_REMOTE_UNMUTE, REMOTE_AUDIO_STATE_CHANGE_REASON_REMOTE_MUTE
}
