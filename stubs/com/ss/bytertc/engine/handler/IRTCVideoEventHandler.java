/*
 * Every callback has an empty body, so a subclass overrides only the events it needs.
 */
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioState;
import com.ss.bytertc.engine.data.RemoteAudioStateChangeReason;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.type.AudioDeviceType;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here): the engine's device and volume events.
 */
public abstract class IRTCVideoEventHandler {
    public void onAudioDeviceStateChanged(String deviceId, AudioDeviceType deviceType, int deviceState, int deviceError) {
    }

    public void onLocalAudioPropertiesReport(LocalAudioPropertiesInfo[] infos) {
    }

    public void onRemoteAudioPropertiesReport(RemoteAudioPropertiesInfo[] infos, int totalRemoteVolume) {
    }

    public void onRemoteAudioStateChanged(RemoteStreamKey key, RemoteAudioState state, RemoteAudioStateChangeReason reason) {
    }
}
