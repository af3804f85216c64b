package com.ss.bytertc.engine;

import com.ss.bytertc.engine.type.ChannelProfile;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here): how a room is joined.
 */
public class RTCRoomConfig {
    public final ChannelProfile profile;
    public final boolean isAutoPublish;
    public final boolean isAutoSubscribeAudio;
    public final boolean isAutoSubscribeVideo;

    public RTCRoomConfig(ChannelProfile profile, boolean isAutoPublish, boolean isAutoSubscribeAudio, boolean isAutoSubscribeVideo) {
        this.profile = profile;
        this.isAutoPublish = isAutoPublish;
        this.isAutoSubscribeAudio = isAutoSubscribeAudio;
        this.isAutoSubscribeVideo = isAutoSubscribeVideo;
    }
}
