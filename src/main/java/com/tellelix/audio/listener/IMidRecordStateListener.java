package com.tellelix.audio.listener;

import com.tellelix.audio.state.MidAudioRecordStatus;

/**
 * Told each state the recorder moves to.
 */
public interface IMidRecordStateListener {
    void onStateChange(MidAudioRecordStatus status);
}
