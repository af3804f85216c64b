/*
 * Connects the game's Java layer to MidSdk's eval mechanism, which works by string keys. Outbound
 * methods put their arguments into a map with string keys and pass it to MidSdk.eval under a fixed
 * key. The handlers registered in addEval receive results: they store them in fields that getters
 * read, or forward them to Unity through QiQuGameAgent. A single lazily created instance holds the
 * main Activity and these cached results, so addEval has to run before anything that reads
 * mainActive. SDK initialization is reached through the protocol callback, through the zsyProtocol
 * fallback, or through the permission flow.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tellelix.MidSdk;
import com.tellelix.api.MidHttpApi;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.selvora.xianjian.entity.QiQuShareTikTok;
import com.selvora.xianjian.entity.QiQuZsyServicer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MidEvalHelper {
    /**
     * Set only by addEval. It is used for SDK init, for the protocol map and for the permission
     * helper, and it is null before addEval runs.
     */
    private Activity mainActive = null;

    private static MidEvalHelper instance;

    /**
     * Assigned only inside requestPermission(), which is also the only place
     * requestPermissionHandler is handed out, so the handler's success branch always finds it set.
     */
    private SharedPreferences mShared;

    private static final String QIQU_MANAGER_TAG = "MS.mid.eval.helper";

    /**
     * Each key names one eval channel. Keys given to addEval receive results from the SDK, keys
     * given to eval send requests to it, and EVAL_QC_SHARE and the two ad keys are used both ways.
     */
    private static final String EVAL_JPUSH_INIT = "MidJpush";
    private static final String EVAL_QC_BL_OPEN_CHILD_PRIVACY_POLICY = "ms.eval.qc-bilibili.open.child.privacy.policy";
    private static final String EVAL_QC_BL_OPEN_PRIVACY_POLICY = "ms.eval.qc-bilibili.open.privacy.policy";
    private static final String EVAL_QC_BL_OPEN_SERVICE_AGREEMENT = "ms.eval.qc-bilibili.open.service.agreement";
    private static final String EVAL_QC_CAN_ACCOUNT_CENTER = "ms.eval.qc.can.account.center";
    private static final String EVAL_QC_JOIN_QQ_GROUP = "ms.eval.qc.join.qq.group";
    private static final String EVAL_QC_SHARE = "MidQCShare";
    private static final String EVAL_QC_SHOW_ACCOUNT_CENTER = "ms.eval.qc.show.account.center";
    private static final String EVAL_QC_SHOW_SERVICER = "ms.eval.qc.show.servicer";
    private static final String EVAL_QC_TOP_ON_AD = "MidTopOnAD";
    private static final String EVAL_QC_USER_INFO = "ms.eval.qc.user.info";
    private static final String EVAL_SHOW_PROTOCOL = "ms.show.protocol";
    private static final String EVAL_TT_AD = "MidTTAd";
    private static final String EVAL_ZSY_ADID = "ms.eval.zsy.adid";
    private static final String EVAL_ZSY_CAN_ACCOUNT_CENTER = "ms.eval.zsy.can.account.center";
    private static final String EVAL_ZSY_CAN_PRIVACY_SETTING = "ms.eval.zsy.can.privacy.setting";
    private static final String EVAL_ZSY_CAN_SERVICER = "ms.eval.zsy.can.servicer";
    private static final String EVAL_ZSY_CAN_SERVICE_RED_DOT = "ms.eval.zsy.can.servicer.red.dot";
    private static final String EVAL_ZSY_CHANNEL_SORTID = "ms.eval.zsy.channel.sortid";
    private static final String EVAL_ZSY_OAID = "ms.eval.zsy.oaid";
    private static final String EVAL_ZSY_PROTOCOL = "ms.eval.zsy.protocol";
    private static final String EVAL_ZSY_SET_IP = "ms.eval.zsy.set.ip";
    private static final String EVAL_ZSY_SHARE = "ms.eval.zsy.dy.share";
    private static final String EVAL_ZSY_SHOW_ACCOUNT_CENTER = "ms.eval.zsy.show.account.center";
    private static final String EVAL_ZSY_SHOW_PRIVACY_SETTING = "ms.eval.zsy.show.privacy.setting";
    private static final String EVAL_ZSY_SHOW_SERVICER = "ms.eval.zsy.show.servicer";
    private static final String EVAL_ZSY_VIP = "ms.eval.zsy.vip";
    /**
     * Message text passed to showPermissionTips when the permission result is -1.
     */
    private static final String PERMISSION_TIPS = "\u4e3a\u4e86\u83b7\u5f97\u66f4\u597d\u7684\u6e38\u620f\u4f53\u9a8c\uff0c\u6211\u4eec\u9700\u8981\u83b7\u53d6\u4f60\u7684\u50a8\u5b58\u8bbf\u95ee\u6743\u9650\uff0c\u5426\u5219\u4f1a\u5f71\u54cd\u5230\u4f60\u7684\u6e38\u620f\u4f53\u9a8c\uff0c\u662f\u5426\u9700\u8981\u91cd\u65b0\u7533\u8bf7\u6743\u9650\uff1f";

    private MidEvalHelper() {}

    private static void dump(String msg) {
        Log.d(QIQU_MANAGER_TAG, msg);
    }

    /**
     * Uses the configured "ip.service.url" and falls back to the built-in URL when that value is
     * null or empty. The success callback hands the response to evalSetZsyIp, while OnFail does
     * nothing, so no IP is set on failure.
     */
    protected void setMSZsyIp() {
        String ipUrl = MidSdk.Config.customConfigReader().readMS("ip.service.url");
        MidHttpApi.post(TextUtils.isEmpty(ipUrl) ? "https://ip-service.example/ip/address" : ipUrl, null, new MidHttpApi.IMidHttpHandler() {
            @Override
            public void OnSuccess(MidHttpApi.MidHttpResponse response) {
                evalSetZsyIp(response);
            }

            @Override
            public void OnFail(Exception e) {
            }
        });
    }

    private void evalSetZsyIp(MidHttpApi.MidHttpResponse response) {
        try {
            JSONObject jsonObject = response.getJSONObject();
            if (jsonObject != null && jsonObject.has("Data")) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("ms.ip", jsonObject.getString("Data"));
                MidSdk.eval(EVAL_ZSY_SET_IP, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key shared by shareToWx, shareToWxTimeline, shareToQQ and shareToWb; the "method" and "flag"
     * entries tell the targets apart.
     */
    private static final String MID_EVAL_SHARE = "MidShare";

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    protected static MidEvalHelper getInstance() {
        if (instance == null) {
            instance = new MidEvalHelper();
        }
        return instance;
    }

    /**
     * Stores the Activity before registering the handlers, because zsyProtocolOnAgreedHandler
     * reads it. adHandler is registered under both ad keys, so results from either ad path reach
     * Unity the same way.
     */
    protected void addEval(Activity activity) {
        mainActive = activity;

        MidSdk.addEval(EVAL_ZSY_CAN_SERVICER, zsyCanServicer);
        MidSdk.addEval(EVAL_ZSY_CAN_SERVICE_RED_DOT, zsyCanServicerRedDot);
        MidSdk.addEval(EVAL_ZSY_CHANNEL_SORTID, zsyChannelSortIdHandler);
        MidSdk.addEval(EVAL_ZSY_OAID, zsyOaidHandler);
        MidSdk.addEval(EVAL_ZSY_ADID, zsyAdidHandler);
        MidSdk.addEval(EVAL_ZSY_PROTOCOL, zsyProtocolOnAgreedHandler);
        MidSdk.addEval(EVAL_ZSY_VIP, zsyEvalVip);
        MidSdk.addEval(EVAL_ZSY_CAN_PRIVACY_SETTING, zsyCanPrivacySetting);
        MidSdk.addEval(EVAL_ZSY_CAN_ACCOUNT_CENTER, zsyCanAccountCenter);
        MidSdk.addEval(EVAL_QC_CAN_ACCOUNT_CENTER, qcCanAccountCenter);
        MidSdk.addEval(EVAL_QC_TOP_ON_AD, adHandler);
        MidSdk.addEval(EVAL_TT_AD, adHandler);
        MidSdk.addEval(EVAL_QC_SHARE, qcShareHandler);
        MidSdk.addEval(EVAL_JPUSH_INIT, jpusHandler);
        MidSdk.addEval(EVAL_QC_USER_INFO, qcEvalUserInfo);
    }

    /**
     * mainActive is read only when the helper is first built, so addEval must have run before the
     * first call.
     */
    public QiQuRequestPermission getRequestPermission() {
        if (requestPermission == null) {
            requestPermission = new QiQuRequestPermission(mainActive);
        }
        return requestPermission;
    }

    private QiQuRequestPermission requestPermission;

    /**
     * The preferences are opened here, ahead of the branch, because requestPermissionHandler
     * writes the granted flag through mShared.
     */
    private void requestPermission() {
        //判断 ms.request.permission 是否为 true，是则直接请求 SDK 初始化，否则先申请权限，用户允许后再请求 SDK 初始化
        mShared = mainActive.getSharedPreferences("ms.xianjian.cache", Context.MODE_PRIVATE);
        if (mShared.getBoolean("ms.request.permission", false)) {
            MidSdk.init(mainActive, QiQuSdkManager.getInstance());
        } else {
            getRequestPermission().requestPermission(requestPermissionHandler);
        }
    }

    /**
     * ------------------------------------------------ 自定义 ------------------------------------------------
     */

    // 启动QQ群组
    public void qcJoinQqGroup() {
        // Sends the request with a null map, since this channel takes no arguments.
        MidSdk.eval(EVAL_QC_JOIN_QQ_GROUP, null);
    }

    // 显示客服
    private boolean isShowServicer = false;

    /**
     * Stays false until zsyCanServicer has been called at least once.
     */
    protected boolean isShowServicer() {
        return isShowServicer;
    }

    /**
     * Any callback turns the flag on whatever the result holds, and nothing turns it back off.
     * zsyCanAccountCenter, qcCanAccountCenter and zsyCanPrivacySetting follow the same pattern.
     */
    private final IMidApiHandler<MidResult> zsyCanServicer = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            isShowServicer = true;
        }
    };

    /**
     * Copies the role fields into the map. The level fields go through String.valueOf, so a
     * RoleLevel of 35 is sent as "35".
     */
    protected void showServicer(QiQuZsyServicer servicer) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("roleId", servicer.RoleId);
        data.put("roleName", servicer.RoleName);
        data.put("roleLevel", String.valueOf(servicer.RoleLevel));
        data.put("serverId", servicer.ServerId);
        data.put("ServerName", servicer.ServerName);
        data.put("vip", String.valueOf(servicer.RoleVipLevel));

        MidSdk.eval(EVAL_ZSY_SHOW_SERVICER, data);
    }

    private boolean isShowServiceRedDot = false;

    protected boolean isShowServiceRedDot() {
        return isShowServiceRedDot;
    }

    /**
     * This handler reads the result, unlike the other capability handlers. A ret of 0 turns the
     * dot on, any other ret turns it off, and a null result keeps the previous value.
     */
    private final IMidApiHandler<MidResult> zsyCanServicerRedDot = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result != null) {
                isShowServiceRedDot = result.ret == 0;
            }
        }
    };

    public void showQcServicer() {
        MidSdk.eval(EVAL_QC_SHOW_SERVICER, null);
    }

    private boolean isShowAccountCenter = false;

    // 显示账号中心
    protected boolean isShowAccountCenter() {
        return isShowAccountCenter;
    }

    private final IMidApiHandler<MidResult> zsyCanAccountCenter = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            isShowAccountCenter = true;
        }
    };

    private boolean isShowQcAccountCenter = false;

    protected boolean isShowQcAccountCenter() {
        return isShowQcAccountCenter;
    }

    // 渠道账号中心按钮
    public void showAccountCenter(String channelName) {
        // Only the exact strings "zsy" and "qc" are recognized. Because equals is called on the
        // literal, a null or unknown name is ignored without an exception.
        if ("zsy".equals(channelName)) {
            MidSdk.eval(EVAL_ZSY_SHOW_ACCOUNT_CENTER, null);
        } else if ("qc".equals(channelName)) {
            MidSdk.eval(EVAL_QC_SHOW_ACCOUNT_CENTER, null);
        }
    }

    private final IMidApiHandler<MidResult> qcCanAccountCenter = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            isShowQcAccountCenter = true;
        }
    };

    /**
     * Only results with ret 0 are wrapped by QiQuMsg.onQCShare and sent to Unity, and all others
     * are ignored. The same key also carries the outbound share and lifecycle calls.
     */
    protected final IMidApiHandler<MidResult> qcShareHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) {
                QiQuGameAgent.sendToUnity(new QiQuMsg().onQCShare(result.msg));
            }
        }
    };

    /**
     * These three fields remain empty strings until qcEvalUserInfo parses a result.
     */
    protected String qcUserId = "";
    protected String qcToken = "";
    protected String qcChannelId = "";

    /**
     * Parses result.msg as a JSON object. getString throws on a missing key, and the fields are
     * assigned in order, so an earlier field may be updated while a later one is not. For example,
     * if "channelId" is missing, userId and token take the new values and qcChannelId keeps its
     * old one.
     */
    private final IMidApiHandler<MidResult> qcEvalUserInfo = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result == null) {
                return;
            }

            MidLog.d("qc user info:" + result.msg);
            try {
                JSONObject jsonObject = new JSONObject(result.msg);
                qcUserId = jsonObject.getString("userId");
                qcToken = jsonObject.getString("token");
                qcChannelId = jsonObject.getString("channelId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // 显示隐私设置界面
    private boolean isShowPrivacySetting = false;

    protected boolean isShowPrivacySetting() {
        return isShowPrivacySetting;
    }

    private final IMidApiHandler<MidResult> zsyCanPrivacySetting = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            isShowPrivacySetting = true;
        }
    };

    // 显示隐私设置界面
    public void showPrivacySetting() {
        MidSdk.eval(EVAL_ZSY_SHOW_PRIVACY_SETTING, null);
    }

    // 渠道排序 ID
    private String zsyChannelSortId = "Z0_0_0";

    /**
     * Replaces the default "Z0_0_0" with whatever msg the SDK reports.
     */
    private final IMidApiHandler<MidResult> zsyChannelSortIdHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            zsyChannelSortId = result.msg;
        }
    };

    protected String getZsyChannelSortId() {
        return zsyChannelSortId;
    }

    // 自定义OAId
    private String zsyOaid = "";

    /**
     * zsyOaid stays an empty string until this handler runs.
     */
    private final IMidApiHandler<MidResult> zsyOaidHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            zsyOaid = result.msg;
        }
    };

    protected String getZsyOaid() {
        return zsyOaid;
    }

    /**
     * getZsyAdid returns "Natural" until zsyAdidHandler stores a value.
     */
    private String zsyAdid = "Natural";

    private final IMidApiHandler<MidResult> zsyAdidHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            zsyAdid = result.msg;
        }
    };

    protected String getZsyAdid() {
        return zsyAdid;
    }

    /**
     * Any callback on the protocol key starts SDK init with the stored Activity.
     */
    private final IMidApiHandler<MidResult> zsyProtocolOnAgreedHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            MidSdk.init(mainActive, QiQuSdkManager.getInstance());
        }
    };

    /**
     * The main Activity goes in under "ms.main.activity". When eval returns false, init runs here
     * at once instead of waiting for zsyProtocolOnAgreedHandler.
     */
    protected void zsyProtocol() {
        Map<String, Object> map = new HashMap<>();
        map.put("ms.main.activity", mainActive);
        if (!MidSdk.eval(EVAL_ZSY_PROTOCOL, map)) {
            MidSdk.init(mainActive, QiQuSdkManager.getInstance());
        }
    }

    /**
     * On success the flag is written with commit(), which writes synchronously, so the next
     * requestPermission() call goes straight to init. On -1, this same handler is passed back to
     * showPermissionTips so that the retried result returns here. Any other status shows the
     * warning dialog and does not init.
     */
    private final QiQuRequestPermission.RequestPermissionHandler requestPermissionHandler = new QiQuRequestPermission.RequestPermissionHandler() {
        @Override
        public void onResult(int status) {
            // 0：授权成功，-1：再次提示申请，其他：提示权限被拒
            if (status == 0) {
                dump("MidSdk init");
                mShared.edit().putBoolean("ms.request.permission", true).commit();
                MidSdk.init(mainActive, QiQuSdkManager.getInstance());
            } else if (status == -1) {
                getRequestPermission().showPermissionTips(PERMISSION_TIPS, this);
            } else {
                getRequestPermission().showPermissionWaringDialog();
            }
        }
    };

    /**
     * Fills in the "Activity" and "img" keys that are common to the four generic share methods.
     */
    private void setShareParams(Map<String, Object> data, Activity pActivity, String pImgPath) {
        data.put("Activity", pActivity);
        data.put("img", pImgPath);
    }

    /**
     * Differs from shareToWxTimeline only in "flag": 0 here, 1 there, both with method "wx".
     */
    protected void shareToWx(Activity pActivity, String pImgPath) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("method", "wx");
        data.put("flag", 0);
        setShareParams(data, pActivity, pImgPath);
        MidSdk.eval(MID_EVAL_SHARE, data);
    }

    protected void shareToWxTimeline(Activity pActivity, String pImgPath) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("method", "wx");
        data.put("flag", 1);
        setShareParams(data, pActivity, pImgPath);
        MidSdk.eval(MID_EVAL_SHARE, data);
    }

    /**
     * The "qq" and "wb" requests carry no "flag" entry.
     */
    protected void shareToQQ(Activity pActivity, String pImgPath) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("method", "qq");
        setShareParams(data, pActivity, pImgPath);
        MidSdk.eval(MID_EVAL_SHARE, data);
    }

    protected void shareToWb(Activity pActivity, String pImgPath) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("method", "wb");
        setShareParams(data, pActivity, pImgPath);
        MidSdk.eval(MID_EVAL_SHARE, data);
    }

    /**
     * Login and logout notices travel over the share key and are told apart only by "method".
     */
    protected void qcOnLogin() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("method", "onLogin");
        MidSdk.eval(EVAL_QC_SHARE, data);
    }

    protected void qcOnLogout() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("method", "onLogout");
        MidSdk.eval(EVAL_QC_SHARE, data);
    }

    /**
     * Maps the three fields to "title", "video_path" and "video_name" and sends them under
     * EVAL_ZSY_SHARE.
     */
    protected void shareToDy(QiQuShareTikTok shareTikTok) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("title", shareTikTok.title);
        data.put("video_path", shareTikTok.videoPath);
        data.put("video_name", shareTikTok.videoName);
        MidSdk.eval(EVAL_ZSY_SHARE, data);
    }

    /**
     * Sends method "init" with the Activity on the share key; the lifecycle forwarders below use
     * the same key.
     */
    protected void initQCShare(Activity pActivity) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("method", "init");
        data.put("Activity", pActivity);
        MidSdk.eval(EVAL_QC_SHARE, data);
    }

    /**
     * Uses "imgPath" as its key, not the "img" key that setShareParams writes.
     */
    protected void qcShare(String pImgPath) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("method", "share");
        data.put("imgPath", pImgPath);
        MidSdk.eval(EVAL_QC_SHARE, data);
    }

    /**
     * Stores msg as pushId; pushId stays null until this callback fires.
     */
    private final IMidApiHandler<MidResult> jpusHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult midResult) {
            pushId = midResult.msg;
        }
    };


    String pushId;


    // QCShare 生命周期转发
    protected void qcShareOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the Activity result straight through, with requestCode and resultCode boxed as
        // Integer values.
        Map<String, Object> map = new HashMap<>();
        map.put("method", "onActivityResult");
        map.put("requestCode", requestCode);
        map.put("resultCode", resultCode);
        map.put("data", data);
        MidSdk.eval(EVAL_QC_SHARE, map);
    }

    /**
     * Each of these lifecycle forwarders sends only a "method" name that matches the Activity
     * callback it is named after.
     */
    protected void qcShareOnResume() {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "onResume");
        MidSdk.eval(EVAL_QC_SHARE, map);
    }

    protected void qcShareOnPause() {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "onPause");
        MidSdk.eval(EVAL_QC_SHARE, map);
    }

    protected void qcShareOnRestart() {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "onRestart");
        MidSdk.eval(EVAL_QC_SHARE, map);
    }

    /**
     * The permission and result arrays are placed in the map as they are.
     */
    protected void qcShareOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "onRequestPermissionsResult");
        map.put("requestCode", requestCode);
        map.put("permissions", permissions);
        map.put("grantResults", grantResults);
        MidSdk.eval(EVAL_QC_SHARE, map);
    }

    protected void qcShareOnStart() {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "onStart");
        MidSdk.eval(EVAL_QC_SHARE, map);
    }

    protected void qcShareOnStop() {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "onStop");
        MidSdk.eval(EVAL_QC_SHARE, map);
    }

    protected void qcShareOnDestroy() {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "onDestroy");
        MidSdk.eval(EVAL_QC_SHARE, map);
    }

    // 用户隐私政策
    protected void showProtocol() {
        // The platform id chooses the route. "zsy" sends mainActive under a lowercase "activity"
        // key. The second id sends an empty map on the privacy-policy key. Any other id sends
        // nothing.
        Map<String, Object> data = new HashMap<>();
        if ("zsy".equals(MidSdk.Game.getPlatformId())) {
            data.put("activity", mainActive);
            MidSdk.eval(EVAL_SHOW_PROTOCOL, data);
        } else if ("qc-bilibili".equals(MidSdk.Game.getPlatformId())) {
            MidSdk.eval(EVAL_QC_BL_OPEN_PRIVACY_POLICY, data);
        }
    }

    // 打开渠道服务协议
    protected void qcBlOpenServiceAgreement() {
        // qcBlOpenServiceAgreement and showServiceAgreement send the same key with an empty map.
        Map<String, Object> data = new HashMap<>();
        MidSdk.eval(EVAL_QC_BL_OPEN_SERVICE_AGREEMENT, data);
    }

    // 打开渠道服务协议
    protected void showServiceAgreement() {
        Map<String, Object> data = new HashMap<>();
        MidSdk.eval(EVAL_QC_BL_OPEN_SERVICE_AGREEMENT, data);
    }

    // 打开渠道儿童隐私政策
    protected void qcBlOpenChildPrivacyPolicy() {
        // Sends an empty map on the child-privacy-policy key.
        Map<String, Object> data = new HashMap<>();
        MidSdk.eval(EVAL_QC_BL_OPEN_CHILD_PRIVACY_POLICY, data);
    }

    // 打开渠道隐私政策
    protected void qcBlOpenPrivacyPolicy() {
        Map<String, Object> data = new HashMap<>();
        MidSdk.eval(EVAL_QC_BL_OPEN_PRIVACY_POLICY, data);
    }

    /**
     * vip等级
     */
    private int vip = 0;

    /**
     * Returns 0 until zsyEvalVip stores a parsed level.
     */
    public int getVip() {
        return vip;
    }

    /**
     * Goes through parseInt, so "3" becomes 3 and a non-numeric msg such as "v3" becomes 0.
     */
    private final IMidApiHandler<MidResult> zsyEvalVip = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            vip = parseInt(result.msg);
        }
    };

    /**
     * Any exception, including the NumberFormatException that Integer.parseInt throws for null,
     * gives 0.
     */
    private int parseInt(String result) {
        try {
            return Integer.parseInt(result);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 广告初始化函数
     *
     * @param context
     */
    protected void AdInit(Context context) {
        // Only the exact, case-sensitive id "QC" picks the TopOn key, and every other id uses the
        // TT key. isAd stores eval's return value, which is what hasAd reports.
        Map<String, Object> adMap = new HashMap<String, Object>();
        adMap.put("method", "Init");
        adMap.put("context", context);
        if ("QC".equals(MidSdk.Game.getPlatformId())) {
            isAd = MidSdk.eval(EVAL_QC_TOP_ON_AD, adMap);
        } else {
            isAd = MidSdk.eval(EVAL_TT_AD, adMap);
        }
    }

    /**
     * 加载广告
     *
     * @param context     上下文
     * @param placementID 广告位 id
     * @param playerId    玩家 id
     */
    protected void AdLoad(Context context, String placementID, String playerId) {
        // Picks the key the same way AdInit does, but the return value of eval is not kept.
        Map<String, Object> loadMap = new HashMap<String, Object>();
        loadMap.put("method", "LoadVideoAd");
        loadMap.put("context", context);
        loadMap.put("playerId", playerId);
        loadMap.put("placementID", placementID);
        if ("QC".equals(MidSdk.Game.getPlatformId())) {
            MidSdk.eval(EVAL_QC_TOP_ON_AD, loadMap);
        } else {
            MidSdk.eval(EVAL_TT_AD, loadMap);
        }
    }

    /**
     * 广告回调
     */
    private final IMidApiHandler<MidResult> adHandler = new IMidApiHandler<MidResult>() {
        // Each ad result from either key is wrapped by QiQuMsg.onTopOnAd and sent to Unity.
        @Override
        public void onResult(MidResult result) {
            QiQuGameAgent.sendToUnity(new QiQuMsg().onTopOnAd(result.msg));
        }
    };

    /**
     * 是否有广告
     */
    private boolean isAd = false;

    /**
     * Returns false until AdInit has run and its eval returned true.
     */
    protected boolean hasAd() {
        return isAd;
    }

}
