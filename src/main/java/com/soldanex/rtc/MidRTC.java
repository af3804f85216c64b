/*
 * Wraps an RTC engine as one shared object for audio-only room chat. joinRoom creates the engine
 * and room, routes output to the speaker, turns on volume reports and joins with a token built
 * here. openMicrophone first asks for RECORD_AUDIO on newer Android and may finish later in
 * onRequestPermissionsResult. closeMicrophone, makeAudio and leaveRoom act on the room stored by
 * joinRoom and do nothing once it is null. Engine and room callbacks become the simpler
 * IMidRTCEventHandler calls for the handler given to joinRoom, and an expiring token is replaced
 * with a new one built from the stored room and user ids.
 */
package com.soldanex.rtc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.AudioRoute;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioState;
import com.ss.bytertc.engine.data.RemoteAudioStateChangeReason;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.AudioDeviceType;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.RTCRoomStats;

import java.util.HashMap;
import java.util.Map;

public class MidRTC {

    /**
     * Created lazily on the first getInstance call. All state lives in this one object, so the
     * permission result reaches the same room that joinRoom set up.
     */
    private static MidRTC instance;

    public static MidRTC getInstance() {
        if (instance == null) {
            instance = new MidRTC();
        }
        return instance;
    }

    /**
     * Starts capture and publishes the local audio stream together, or stops and unpublishes both.
     * Does nothing before joinRoom or after leaveRoom has cleared the room.
     */
    private void makeMicrophone(boolean open) {
        if (null != mRTCRoom && null != mRTCVideo) {
            if (open) {
                mRTCVideo.startAudioCapture();// 开启音频采集
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            } else {
                mRTCVideo.stopAudioCapture();// 关闭音频采集
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            }
        }
    }

    /**
     * Ties the permission request to onRequestPermissionsResult, which opens the microphone only
     * when the result carries this same code.
     */
    private static final int RECORD_AUDIO_REQUEST_PERMISSION_CODE = 63224;
    private static final String RECORD_AUDIO_REQUEST_PERMISSION_TIP = "语音聊天需要访问麦克风，是否申请访问麦克风的权限？";

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it shows a non-cancelable
     * dialog and returns false at once. The positive button starts the system request, and the
     * negative button just closes the dialog, leaving the microphone off.
     */
    private boolean requestRecordAudioPermission(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(RECORD_AUDIO_REQUEST_PERMISSION_TIP)
                    .setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            RECORD_AUDIO_REQUEST_PERMISSION_CODE
                    );
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
            return false;
        } else {
            return true;
        }
    }

    public void openMicrophone(Activity activity) {
        // Runtime permission prompts exist from API 23 (M). Below that the check is skipped and
        // capture starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!requestRecordAudioPermission(activity)) {
                return;
            }
        }
        makeMicrophone(true);
    }

    public void closeMicrophone() {
        makeMicrophone(false);
    }

    /**
     * The host activity must forward its own permission results here. The microphone opens only
     * when the code matches and the first result is a grant, so a denial or an empty result array
     * leaves it closed.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (RECORD_AUDIO_REQUEST_PERMISSION_CODE == requestCode
                && grantResults.length > 0
                && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
            makeMicrophone(true);
        }
    }

    private MidRTC() {
    }

    /**
     * Set by joinRoom and read by the callbacks below. After leaveRoom, handler and mRTCVideo stay
     * set while mRTCRoom becomes null.
     */
    private IMidRTCEventHandler handler;
    private RTCVideo mRTCVideo;
    private RTCRoom mRTCRoom;
    private String userId;
    private String roomId;

    private String getToken(String roomId, String userID) {
        // 获取 token。需要在 token 中携带 appId, roomId, userId, 以及过期时间
        // @params AppID 用于标识应用
        // @params AppKey 用于生成 token
        // @params roomID 用于标识房间
        // @params userID 用于标识用户
        AccessToken token = new AccessToken(MidRTCConstants.APPID, MidRTCConstants.APPKEY, roomId, userID);
        // Expiry is getTimestamp() plus 60 * 60 = 3600, so a timestamp of 1000 gives 4600. The
        // publish privilege gets the same bound.
        token.ExpireTime(com.soldanex.rtc.Utils.getTimestamp() + 60 * 60);
        token.AddPrivilege(AccessToken.Privileges.PrivSubscribeStream, 0);
        token.AddPrivilege(AccessToken.Privileges.PrivPublishStream, com.soldanex.rtc.Utils.getTimestamp() + 60 * 60);
        return token.Serialize();
    }

    public boolean hasRTC() {
        // True only when both credentials are non-empty. TextUtils.isEmpty also treats null as
        // empty.
        return !TextUtils.isEmpty(MidRTCConstants.APPID) && !TextUtils.isEmpty(MidRTCConstants.APPKEY);
    }

    public void joinRoom(Context context, String roomId, String userId, IMidRTCEventHandler handler) {
        // The ids are stored before the engine exists so that token renewal can rebuild a token
        // for this same room and user.
        this.handler = handler;
        this.roomId = roomId;
        this.userId = userId;
        // 初始化 RTC 引擎
        mRTCVideo = RTCVideo.createRTCVideo(context, MidRTCConstants.APPID, mRTCVideoEventHandler, null, null);

        // 创建 RTC Room
        mRTCRoom = mRTCVideo.createRTCRoom(roomId);
        // 监听Room 回调
        mRTCRoom.setRTCRoomEventHandler(mRTCRoomEventHandler);

        // 关闭音频采集
        mRTCVideo.stopAudioCapture();

        // 设置默认使用扬声器
        mRTCVideo.setDefaultAudioRoute(AudioRoute.AUDIO_ROUTE_SPEAKERPHONE);

        // 设置 audio 监听间隔
        AudioPropertiesConfig config = new AudioPropertiesConfig(300);
        // Turns on the periodic reports that arrive in onLocalAudioPropertiesReport and
        // onRemoteAudioPropertiesReport below.
        mRTCVideo.enableAudioPropertiesReport(config);

        mRTCRoom.setUserVisibility(true);

        // 创建用户信息
        UserInfo userInfo = new UserInfo(userId, null);

        RTCRoomConfig rtcRoomConfig = new RTCRoomConfig(
                ChannelProfile.CHANNEL_PROFILE_INTERACTIVE_PODCAST,  // 设置房间模式为互动播客模式
                true,                                                      // 设置自动发布音频流
                true,                                                       // 设置自动订阅音频流
                false                                                       // 设置不自动订阅视频流
        );
        // 调用 joinRoom 方法，传入 user 信息和 RTCRoomConfig 设置 join room 所需要的配置
        mRTCRoom.joinRoom(getToken(roomId, userId), userInfo, rtcRoomConfig);
    }

    /**
     * Stops capture, then leaves and destroys the room and clears mRTCRoom. After this,
     * microphone, makeAudio and token renewal calls do nothing; mRTCVideo is kept.
     */
    public void leaveRoom() {
        if (null != mRTCVideo) {
            mRTCVideo.stopAudioCapture();
        }
        if (null != mRTCRoom) {
            mRTCRoom.leaveRoom();
            mRTCRoom.destroy();
            mRTCRoom = null;
        }
    }

    /**
     * Callbacks for the joinRoom caller, passing user ids, volumes and states as plain strings and
     * ints instead of engine types.
     */
    public interface IMidRTCEventHandler {
        void onRoomStateChanged(int state);

        void onUserJoined(String uid);

        void onUserLeave(String uid, int reason);

        void onLocalAudioPropertiesReport(int volume);

        void onRemoteAudioPropertiesReport(Map<String, String> userAndVolume, int totalVolume);

        void onMicrophone(int state);
    }

    /**
     * Subscribes to or unsubscribes from every remote audio stream in the room, which controls
     * what this user hears. Does nothing without a room.
     */
    public void makeAudio(boolean open) {
        if (null == mRTCRoom) {
            return;
        }
        if (open) {
            mRTCRoom.subscribeAllStreams(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
        } else {
            mRTCRoom.unsubscribeAllStreams(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
        }
    }

    /**
     * Each room callback is passed on only when a handler has been set.
     */
    private final IRTCRoomEventHandler mRTCRoomEventHandler = new IRTCRoomEventHandler() {
        @Override
        public void onLeaveRoom(RTCRoomStats stats) {
            super.onLeaveRoom(stats);
            Log.d("MS.RTC", "onLeaveRoom: RTCRoomStats=" + stats);
        }

        @Override
        public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
            Log.d("MS.RTC", "onRoomStateChanged: state=" + state + ",roomId=" + roomId + ",uid=" + uid + ",extraInfo=" + extraInfo);
            if (null != handler) {
                handler.onRoomStateChanged(state);
            }
        }

        @Override
        public void onTokenWillExpire() {
            super.onTokenWillExpire();
            // Skips renewal when the room is gone or an id is missing. Otherwise a token with a
            // fresh expiry replaces the current one.
            if (null == mRTCRoom || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
                return;
            }
            mRTCRoom.updateToken(getToken(roomId, userId));
        }

        @Override
        public void onUserJoined(UserInfo userInfo, int elapsed) {
            super.onUserJoined(userInfo, elapsed);
            if (null != handler) {
                handler.onUserJoined(userInfo.getUid());
            }
        }

        @Override
        public void onUserLeave(String uid, int reason) {
            super.onUserLeave(uid, reason);
            if (null != handler) {
                handler.onUserLeave(uid, reason);
            }
        }
    };
    private final IRTCVideoEventHandler mRTCVideoEventHandler = new IRTCVideoEventHandler() {

        @Override
        public void onAudioDeviceStateChanged(String device_id, AudioDeviceType device_type, int device_state, int device_error) {
            super.onAudioDeviceStateChanged(device_id, device_type, device_state, device_error);
            // Only capture-device changes are reported, as onMicrophone with the raw device state.
            if (device_type == AudioDeviceType.AUDIO_DEVICE_TYPE_CAPTURE_DEVICE) {
                handler.onMicrophone(device_state);
            }
        }

        @Override
        public void onLocalAudioPropertiesReport(LocalAudioPropertiesInfo[] audioPropertiesInfos) {
            Log.d("MS.RTC", "onLocalAudioPropertiesReport: audioPropertiesInfos=" + new Gson().toJson(audioPropertiesInfos));
            if (null != handler && null != audioPropertiesInfos && audioPropertiesInfos.length > 0) {
                // Only the first entry's linear volume is passed on. A null or empty array reports
                // nothing.
                handler.onLocalAudioPropertiesReport(audioPropertiesInfos[0].audioPropertiesInfo.linearVolume);
            }
        }

        @Override
        public void onRemoteAudioPropertiesReport(RemoteAudioPropertiesInfo[] audioPropertiesInfos, int totalRemoteVolume) {
            Log.d("MS.RTC", "onRemoteAudioPropertiesReport: audioPropertiesInfos=" + new Gson().toJson(audioPropertiesInfos) + ",totalRemoteVolume=" + totalRemoteVolume);
            if (null != handler) {
                // Maps user id to volume text. For example, entries (a, 40), (no stream key) and
                // (b, no audio info) give {a=40, b=0}, and a repeated user id keeps the last
                // volume seen.
                Map<String, String> map = new HashMap<>();
                if (null != audioPropertiesInfos) {
                    for (RemoteAudioPropertiesInfo audioPropertiesInfo : audioPropertiesInfos) {
                        if (null != audioPropertiesInfo) {
                            String userId = null == audioPropertiesInfo.streamKey ? null : audioPropertiesInfo.streamKey.getUserId();
                            String volume = null == audioPropertiesInfo.audioPropertiesInfo ? "0" : String.valueOf(audioPropertiesInfo.audioPropertiesInfo.linearVolume);
                            if (null != userId) {
                                map.put(userId, volume);
                            }
                        }
                    }
                }
                // Still called when the array is null, with an empty map and the total volume.
                handler.onRemoteAudioPropertiesReport(map, totalRemoteVolume);
            }
        }

        @Override
        public void onRemoteAudioStateChanged(RemoteStreamKey streamKey, RemoteAudioState state, RemoteAudioStateChangeReason reason) {
            super.onRemoteAudioStateChanged(streamKey, state, reason);
        }
    };
}
