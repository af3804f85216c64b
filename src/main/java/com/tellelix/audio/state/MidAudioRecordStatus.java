/*
 * Enumerates the stages of an audio recording, from idle through pausing, stopping, cancelling and
 * release.
 */
package com.tellelix.audio.state;

public enum MidAudioRecordStatus {
    AUDIO_RECORD_IDLE,
    AUDIO_RECORD_PREPARE,
    AUDIO_RECORD_START, //启动阶段
    AUDIO_RECORD_PAUSE,
    AUDIO_RECORD_STOP,
    AUDIO_RECORD_FINISH,
    AUDIO_RECORD_CANCEL,  // 取消录制
    AUDIO_RECORD_RELEASE
}
