package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.type.RTCRoomStats;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here): a room's events.
 */
public abstract class IRTCRoomEventHandler {
    public void onLeaveRoom(RTCRoomStats stats) {
    }

    public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
    }

    public void onTokenWillExpire() {
    }

    public void onUserJoined(UserInfo userInfo, int elapsed) {
    }

    public void onUserLeave(String uid, int reason) {
    }
}
