package com.ss.bytertc.engine;

import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.RTCRoomStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here): a room that the engines of this process join and leave; each member is told who comes
 * and goes.
 */
public class RTCRoom {
    private static final Map<String, List<RTCRoom>> ROOMS = new HashMap<>();

    final RTCVideo engine;
    final String roomId;
    UserInfo user;
    private IRTCRoomEventHandler handler;
    private boolean publishing;
    private boolean subscribed;
    private boolean visible = true;
    private String token;

    RTCRoom(RTCVideo engine, String roomId) {
        this.engine = engine;
        this.roomId = roomId;
    }

    public void setRTCRoomEventHandler(IRTCRoomEventHandler value) {
        handler = value;
    }

    public int setUserVisibility(boolean value) {
        visible = value;
        return 0;
    }

    public int joinRoom(String value, UserInfo userInfo, RTCRoomConfig config) {
        // The token is kept but never checked, and every join succeeds at once with state 0 in
        // this stub; ByteRTC joins through its servers, which check the token and can refuse the
        // join.
        token = value;
        user = userInfo;
        publishing = config.isAutoPublish;
        subscribed = config.isAutoSubscribeAudio;
        List<RTCRoom> members = members();
        engine.main.post(() -> handler.onRoomStateChanged(roomId, user.getUid(), 0, "{}"));
        for (RTCRoom other : members) {
            if (other.visible) engine.main.post(() -> handler.onUserJoined(other.user, 0));
            if (visible) other.engine.main.post(() -> other.handler.onUserJoined(user, 0));
        }
        members.add(this);
        return 0;
    }

    public int leaveRoom() {
        List<RTCRoom> members = members();
        if (members.remove(this)) {
            for (RTCRoom other : members) {
                other.engine.main.post(() -> other.handler.onUserLeave(user.getUid(), 0));
            }
            RTCRoomStats stats = new RTCRoomStats();
            stats.users = members.size();
            engine.main.post(() -> handler.onLeaveRoom(stats));
        }
        return 0;
    }

    public void destroy() {
        leaveRoom();
        engine.rooms.remove(this);
    }

    public int publishStream(MediaStreamType type) {
        publishing = true;
        return 0;
    }

    public int unpublishStream(MediaStreamType type) {
        publishing = false;
        return 0;
    }

    public int subscribeAllStreams(MediaStreamType type) {
        subscribed = true;
        return 0;
    }

    public int unsubscribeAllStreams(MediaStreamType type) {
        subscribed = false;
        return 0;
    }

    /**
     * Only stores the token; this stub never calls onTokenWillExpire, which ByteRTC sends before a
     * token runs out.
     */
    public int updateToken(String value) {
        token = value;
        return 0;
    }

    /** The other members whose audio this member hears. */
    List<RTCRoom> heard() {
        List<RTCRoom> list = new ArrayList<>();
        if (!subscribed || user == null) return list;
        for (RTCRoom other : members()) {
            if (other != this && other.publishing) list.add(other);
        }
        return list;
    }

    private List<RTCRoom> members() {
        synchronized (ROOMS) {
            return ROOMS.computeIfAbsent(roomId, id -> new ArrayList<>());
        }
    }
}
