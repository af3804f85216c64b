/*
 * Builds the JSON text messages that describe native events, such as device info, login, recharge,
 * voice chat, image storage and ad loading. Every public method writes a "method" name and its own
 * fields into the single msgMap, then returns getMsgStr(), which serializes the whole map. The map
 * is never cleared, so keys written by an earlier call on the same instance stay in it and appear
 * in later output. Most values are stored as strings, but a few are stored as Integer, List or
 * Map, which Gson writes as JSON numbers, arrays and objects.
 */
package com.selvora.xianjian;

import android.os.Build;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QiQuMsg {
    /**
     * Shared by all builder methods; each call adds to or overwrites keys but removes none.
     */
    private final Map<String, Object> msgMap = new HashMap<>();

    /**
     * Pretty-printed, and HTML escaping is off so characters like '<', '>', '&' and '=' in URLs or
     * tokens are written as-is rather than as unicode escapes; Gson's default drops map entries
     * whose value is null.
     */
    private String getMsgStr() {
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(msgMap);
    }

    /**
     * The level is sent as text, e.g. 0.75f becomes "0.75".
     */
    String battery(float battery) {
        msgMap.put("method", "Battery");
        msgMap.put("battery", Float.toString(battery));
        return getMsgStr();
    }

    /**
     * The OS release string comes from Build at call time rather than from a parameter; any null
     * argument is left out of the JSON by Gson.
     */
    String devices(String mac, String uuid, String imei, String packageName, String zsyImei, String zsyImsi, String oaid, String androidId, String zsyChannel, String midAppId) {
        msgMap.put("method", "Devices");
        msgMap.put("mac", mac);
        msgMap.put("uuid", uuid);
        msgMap.put("imei", imei);
        msgMap.put("os", android.os.Build.VERSION.RELEASE);
        msgMap.put("package_name", packageName);
        msgMap.put("zsy_imei", zsyImei);
        msgMap.put("zsy_imsi", zsyImsi);
        msgMap.put("oa_id", oaid);
        msgMap.put("an_id", androidId);
        msgMap.put("zsy_channel", zsyChannel);
        msgMap.put("sdkAppId", midAppId);
        return getMsgStr();
    }

    String logout() {
        msgMap.put("method", "Logout");
        return getMsgStr();
    }

    String exit() {
        msgMap.put("method", "Exit");
        return getMsgStr();
    }

    String init(String partnerId, String version, String ram, int notchSize) {
        msgMap.put("method", "Init");
        msgMap.put("partnerId", partnerId);
        msgMap.put("version", version);
        msgMap.put("ram", ram);
        // The notch size is sent as a string, e.g. 32 becomes "32".
        msgMap.put("notchSize", Integer.toString(notchSize));
        return getMsgStr();
    }

    String login(String token, int gunfuNum, String midAppId, Map<String, String> sdkExtraData, int debug, int godMode, int gsTool, int isDev, int outServer, int testServer, int isLog) {
        msgMap.put("method", "Login");
        msgMap.put("token", token);
        // Unlike the flag fields below, which are sent as strings like "1", this Integer is
        // written as a JSON number.
        msgMap.put("gunFuNum", gunfuNum);
        msgMap.put("sdkAppId", midAppId);
        msgMap.put("debug", String.valueOf(debug));
        msgMap.put("godMode", String.valueOf(godMode));
        msgMap.put("gsTool", String.valueOf(gsTool));
        msgMap.put("isDev", String.valueOf(isDev));
        msgMap.put("outServer", String.valueOf(outServer));
        msgMap.put("testServer", String.valueOf(testServer));
        msgMap.put("isLog", String.valueOf(isLog));
        // When no extra data is given, the key is not written, and a value left by an earlier call
        // on this instance is kept.
        if (sdkExtraData != null) {
            msgMap.put("SdkExtraData", sdkExtraData);
        }
        return getMsgStr();
    }

    String recharge(String sdkOrderId) {
        msgMap.put("method", "Recharge");
        msgMap.put("code", sdkOrderId);
        return getMsgStr();
    }

    String forumMsgCountCallback(int count) {
        msgMap.put("method", "ForumMsgCountCallback");
        msgMap.put("count", count);
        return getMsgStr();
    }

    String network(String type) {
        msgMap.put("method", "Network");
        msgMap.put("type", type);
        return getMsgStr();
    }

    String onUserJoined(String uid) {
        msgMap.put("method", "RTCUserJoined");
        msgMap.put("userId", uid);
        return getMsgStr();
    }

    String onJsCallback(String url) {
        msgMap.put("method", "OnJSCallback");
        msgMap.put("url", url);
        return getMsgStr();
    }

    String onUserLeave(String uid, int reason) {
        msgMap.put("method", "RTCUserLeave");
        msgMap.put("userId", uid);
        msgMap.put("reason", String.valueOf(reason));
        return getMsgStr();
    }

    String onRTCJoinRoom(int err) {
        msgMap.put("method", "JoinRoom");
        msgMap.put("code", String.valueOf(err));
        return getMsgStr();
    }

    String onRTCMicrophone(int stateId) {
        msgMap.put("method", "RTCMicrophone");
        msgMap.put("code", String.valueOf(stateId));
        return getMsgStr();
    }

    String onTotalRemoteVolume(Map<String, String> speakers, int volume) {
        msgMap.put("method", "RTCTotalRemoteVolume");
        msgMap.put("totalRemoteVolume", String.valueOf(volume));
        // The speaker map is written as a nested JSON object rather than a string.
        msgMap.put("userIds", speakers);
        return getMsgStr();
    }

    String onLocalTotalRemoteVolume(int volume) {
        msgMap.put("method", "RTCTotalLocalVolume");
        msgMap.put("totalLocalVolume", String.valueOf(volume));
        return getMsgStr();
    }

    String onQCShare(String code) {
        msgMap.put("method", "QCShare");
        msgMap.put("type", code);
        return getMsgStr();
    }

    String onUpload2Cos(String event, Map<String, String> cosPaths, String exData, boolean isSelect) {
        // One builder serves two events; isSelect picks the method name and the payload is the
        // same.
        msgMap.put("method", isSelect ? "SelectImage2Cos" : "UploadImage2Cos");
        msgMap.put("code", event);
        msgMap.put("cosPaths", cosPaths);
        msgMap.put("exData", exData);
        return getMsgStr();
    }

    String onDeleteByCos(String event, List<String> cosPaths, String exData) {
        msgMap.put("method", "DeleteImageByCos");
        msgMap.put("code", event);
        msgMap.put("cosPaths", cosPaths);
        msgMap.put("exData", exData);
        return getMsgStr();
    }

    String onUpdateProfilePhoto(String event, String cosPath, String presignedURL, String exData) {
        msgMap.put("method", "UpdateProfilePhoto");
        msgMap.put("code", event);
        msgMap.put("cosPath", cosPath);
        msgMap.put("presignedURL", presignedURL);
        msgMap.put("exData", exData);
        return getMsgStr();
    }

    String onRecordAudio(String event, String text, String cosPath, String presignedURL, String exData) {
        msgMap.put("method", "RecordAudioResult");
        msgMap.put("code", event);
        msgMap.put("message", text);
        msgMap.put("cosPath", cosPath);
        msgMap.put("presignedURL", presignedURL);
        msgMap.put("exData", exData);
        return getMsgStr();
    }

    String onTopOnAd(String key) {
        msgMap.put("method", "AdLoad");
        msgMap.put("placementID", key);
        return getMsgStr();
    }

    String lbDownloadProportion(int proportion) {
        msgMap.put("method", "LBDownloadProportion");
        // Written as a JSON number, not a string.
        msgMap.put("result", proportion);
        return getMsgStr();
    }

    /**
     * Failed and completed paths go into separate JSON arrays, so a caller can tell which
     * downloads succeeded.
     */
    String onDownloadByCos(String requestId, List<String> failPaths, List<String> successPaths, String exData) {
        msgMap.put("method", "DownloadImageByCos");
        msgMap.put("code", requestId);
        msgMap.put("exData", exData);
        msgMap.put("failCosPaths", failPaths);
        msgMap.put("completeCosPaths", successPaths);
        return getMsgStr();
    }

    String share2ForumCallback(boolean success, String message) {
        msgMap.put("method", "Share2ForumCallback");
        // The flag is inverted into a code: true becomes 0 and false becomes 1.
        msgMap.put("success", success ? 0 : 1);
        msgMap.put("msg", message);
        return getMsgStr();
    }
}
