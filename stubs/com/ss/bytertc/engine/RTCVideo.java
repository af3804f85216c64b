package com.ss.bytertc.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.AudioPropertiesInfo;
import com.ss.bytertc.engine.data.AudioRoute;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.AudioDeviceType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ByteRTC (the Volcengine RTC SDK is not served here): the engine of one user. Its rooms live in this process (see RTCRoom). There is no
 * microphone here, so captured audio is silence and every reported volume is 0.
 */
public class RTCVideo {
    final Handler main = new Handler(Looper.getMainLooper());
    final IRTCVideoEventHandler handler;
    final List<RTCRoom> rooms = new ArrayList<>();
    private boolean capturing;
    private AudioRoute route;
    private AudioPropertiesConfig reportConfig;

    private RTCVideo(IRTCVideoEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Every argument but the handler is ignored in this stub, so the app id is never checked;
     * ByteRTC uses the app id to reach its service.
     */
    public static RTCVideo createRTCVideo(Context context, String appId, IRTCVideoEventHandler handler, Object eglContext, JSONObject parameters) {
        return new RTCVideo(handler);
    }

    public RTCRoom createRTCRoom(String roomId) {
        RTCRoom room = new RTCRoom(this, roomId);
        rooms.add(room);
        return room;
    }

    public int startAudioCapture() {
        setCapturing(true);
        return 0;
    }

    public int stopAudioCapture() {
        setCapturing(false);
        return 0;
    }

    private void setCapturing(boolean value) {
        if (capturing != value) {
            capturing = value;
            main.post(() -> handler.onAudioDeviceStateChanged("standin-mic", AudioDeviceType.AUDIO_DEVICE_TYPE_CAPTURE_DEVICE, value ? 1 : 0, 0));
        }
    }

    int localVolume() {
        return 0;
    }

    /**
     * The route is stored but nothing reads it in this stub, whereas ByteRTC switches audio output
     * to the chosen device.
     */
    public int setDefaultAudioRoute(AudioRoute value) {
        route = value;
        return 0;
    }

    public int enableAudioPropertiesReport(AudioPropertiesConfig config) {
        boolean started = reportConfig != null;
        reportConfig = config;
        if (!started) main.postDelayed(this::report, config.interval);
        return 0;
    }

    private void report() {
        handler.onLocalAudioPropertiesReport(new LocalAudioPropertiesInfo[]{new LocalAudioPropertiesInfo(new AudioPropertiesInfo(localVolume()))});
        List<RemoteAudioPropertiesInfo> remote = new ArrayList<>();
        int total = 0;
        for (RTCRoom room : rooms) {
            for (RTCRoom other : room.heard()) {
                int volume = other.engine.localVolume();
                total += volume;
                remote.add(new RemoteAudioPropertiesInfo(new RemoteStreamKey(room.roomId, other.user.getUid()), new AudioPropertiesInfo(volume)));
            }
        }
        handler.onRemoteAudioPropertiesReport(remote.toArray(new RemoteAudioPropertiesInfo[0]), total);
        if (!rooms.isEmpty()) main.postDelayed(this::report, reportConfig.interval);
        else reportConfig = null;
    }
}
