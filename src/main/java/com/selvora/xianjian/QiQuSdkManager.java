/*
 * Bridges the Unity side of the game and the MidSdk platform SDK. The game activity forwards its
 * lifecycle callbacks here; each goes to MidSdk.LifeCycle, and many also go to MidEvalHelper's QC
 * share hooks. As the SDK's IMidHandler it receives results. onInit marks the SDK ready, sets the
 * partner id, tries to log in, and starts crash reporting, push and QC share. onLogin sends device
 * data to Unity, gathers login parameters, asks for a player count, then posts to a config
 * endpoint before sending the login message. init must run first, because these paths read the
 * activity it stores.
 */
package com.selvora.xianjian;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tellelix.MidSdk;
import com.tellelix.api.MidHttpApi;
import com.tellelix.common.IMidHandler;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.forum.IMidForumMsgCountCallback;
import com.tellelix.forum.IMidForumShareCallback;
import com.selvora.xianjian.entity.QiQuEvent;
import com.selvora.xianjian.entity.QiQuRecharge;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QiQuSdkManager implements IMidHandler {

    /**
     * Created on the first getInstance call and then reused; getInstance does no locking.
     */
    private static QiQuSdkManager instances;
    /**
     * Set by init and read by onInit, onLogin, sendDevices, openForum and getVersionName, so all
     * of these need init to have run before them.
     */
    private QiQuActivity mainActive = null;
    /**
     * Becomes true only in onInit; until then login() does nothing.
     */
    private boolean isInit = false;

    /**
     * One shared listener for every forum share; each result is passed to Unity as a
     * share2ForumCallback message.
     */
    private final IMidForumShareCallback shareCallback = new IMidForumShareCallback() {
        @Override
        public void onResult(boolean isSuccess, String error) {
            QiQuGameAgent.sendToUnity(new QiQuMsg().share2ForumCallback(isSuccess, error));
        }
    };

    /**
     * Passes the forum's unread count to Unity; forumMsgCount sends 0 through the same message
     * when there is no forum, so Unity gets a reply either way.
     */
    private final IMidForumMsgCountCallback forumMsgCountCallback = new IMidForumMsgCountCallback() {
        @Override
        public void onResult(int msgCount) {
            QiQuGameAgent.sendToUnity(new QiQuMsg().forumMsgCountCallback(msgCount));
        }
    };

    private QiQuSdkManager() {
    }

    /**
     * Reads the Android ID through the context's content resolver; sendDevices and onLogin both
     * use it.
     */
    private String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    private MidConfig getConfig() {
        return MidSdk.Config.midConfig();
    }

    /**
     * Uses getImei on API 26 and above and getDeviceId below that. Any exception, such as a
     * missing phone-state permission, is printed and the initial empty string is returned.
     */
    private String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                imei = telephonyManager.getImei();
            } else {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Same pattern as getIMEI, using getSubscriberId. An exception is printed and the empty string
     * is kept.
     */
    private String getIMSI(Context context) {
        String imsi = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * Hands out the single shared manager and creates it on the first call.
     */
    static QiQuSdkManager getInstance() {
        if (null == instances) {
            instances = new QiQuSdkManager();
        }
        return instances;
    }

    /**
     * Looks up versionName for the activity's own package and returns an empty string if the
     * lookup fails; onInit uses it as the crash report app version.
     */
    private String getVersionName() {
        try {
            PackageManager packageManager = mainActive.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(mainActive.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    //收集联运所需服务端"登录"相关参数
    private void sasConfig(final String token, final int gunFuNum, final Map<String, String> exData) {

        // The request body carries the SDK udid as userId.
        Map<String, Object> data = new HashMap<>();
        data.put("appId", "");
        data.put("userId", MidSdk.Config.midConfig().udid);

        // The endpoint comes from custom config key game.config.url; when that is empty, a
        // built-in default URL is used.
        String configUrl = MidSdk.Config.customConfigReader().readMS("game.config.url");
        MidHttpApi.post(TextUtils.isEmpty(configUrl) ? "https://config.example/api/v1/config" : configUrl, data, new MidHttpApi.IMidHttpHandler() {
            @Override
            public void OnSuccess(MidHttpApi.MidHttpResponse response) {
                try {
                    JSONObject responseJObject = response.getJSONObject();
                    // Only Code 0 reads flags from Data, and each of the seven defaults to 0 when
                    // its key is absent. For example, Data {"debug":1} gives debug 1 and the other
                    // six flags 0.
                    int code = responseJObject.getInt("Code");
                    if (code == 0) {
                        JSONObject dataJObject = responseJObject.getJSONObject("Data");
                        QiQuGameAgent.sendToUnity(new QiQuMsg().login(
                                token,
                                gunFuNum,
                                MidSdk.Config.midConfig().midId,
                                exData,
                                dataJObject.has("debug") ? dataJObject.getInt("debug") : 0,
                                dataJObject.has("godModel") ? dataJObject.getInt("godModel") : 0,
                                dataJObject.has("gsTool") ? dataJObject.getInt("gsTool") : 0,
                                dataJObject.has("isDev") ? dataJObject.getInt("isDev") : 0,
                                dataJObject.has("outServer") ? dataJObject.getInt("outServer") : 0,
                                dataJObject.has("testServer") ? dataJObject.getInt("testServer") : 0,
                                dataJObject.has("isLog") ? dataJObject.getInt("isLog") : 0
                        ));
                    } else {
                        // A non-zero Code sends the same login message with all seven flags at 0,
                        // so Unity still receives the token and player count.
                        QiQuGameAgent.sendToUnity(new QiQuMsg().login(
                                token,
                                gunFuNum,
                                MidSdk.Config.midConfig().midId,
                                exData,
                                0,
                                0,
                                0,
                                0,
                                0,
                                0,
                                0
                        ));
                    }
                } catch (Exception e) {
                    // Parse failures, such as a missing Code or Data or a non-integer value, also
                    // fall back to all-zero flags.
                    e.printStackTrace();
                    QiQuGameAgent.sendToUnity(new QiQuMsg().login(
                            token,
                            gunFuNum,
                            MidSdk.Config.midConfig().midId,
                            exData,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0
                    ));
                }
            }

            @Override
            public void OnFail(Exception e) {
                // A failed request falls back the same way, so a network error does not block the
                // login message to Unity.
                QiQuGameAgent.sendToUnity(new QiQuMsg().login(
                        token,
                        gunFuNum,
                        MidSdk.Config.midConfig().midId,
                        exData,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0
                ));
            }
        });
    }

    /**
     * Any Back key event except ACTION_UP opens the SDK exit flow and is consumed. Key repeats
     * call exit again. The game is only told to quit later, in onExit.
     */
    boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            MidSdk.Game.exit();
            return true;
        }
        return false;
    }

    /**
     * Copies the game event into MidEventParams and matches Method without regard to case.
     * CreateRole maps to 0, EnterGame to 1, LevelChanged to 2 and ChangedName to 3. Any other
     * Method builds the params but sends nothing.
     */
    void event(QiQuEvent e) {
        MidEventParams params = new MidEventParams();
        params.userId = e.UserId;
        params.roleId = e.RoleId;
        params.roleName = e.RoleName;
        params.roleLevel = e.RoleLevel;
        params.roleVipLevel = e.RoleVipLevel;
        params.roleCreateTime = e.RoleCreateTime;
        params.serverId = e.ServerId;
        params.serverName = e.ServerName;
        params.currentTime = e.ServerTime;
        // EnterGame also saves the game device with the partner id parsed from meta-data
        // game.partner.id; parseInt throws if that value is absent or not an integer.
        if ("EnterGame".equalsIgnoreCase(e.Method)) {
            params.type = 1;
            //自由游戏事件，记录角色进入游戏的时间
            MidSdk.Game.event(params);
            //联运游戏的自由游戏事件
            MidSdk.Game.saveGameDevice(Integer.parseInt(MidSdk.Config.customConfigReader().readMetaData("game.partner.id")),
                    e.RoleId, String.valueOf(e.ServerId), e.UserId);
        } else if ("LevelChanged".equalsIgnoreCase(e.Method)) {
            params.type = 2;
            //自由游戏事件，升级事件
            MidSdk.Game.event(params);
        } else if ("CreateRole".equalsIgnoreCase(e.Method)) {
            params.type = 0;
            //自由游戏事件，创建角色事件
            MidSdk.Game.event(params);
        } else if ("ChangedName".equalsIgnoreCase(e.Method)) {
            params.type = 3;
            //自由游戏事件，修改角色名事件
            MidSdk.Game.event(params);
        }
    }

    void finish() {
        MidSdk.LifeCycle.finish();
    }

    /**
     * The count arrives later through forumMsgCountCallback; without a forum, 0 is sent at once.
     */
    void forumMsgCount(String userId) {
        if (hasForum()) {
            IMidForum forum = MidSdk.Forum.obtain();
            forum.getForumMsgCount(userId, forumMsgCountCallback);
        } else {
            QiQuGameAgent.sendToUnity(new QiQuMsg().forumMsgCountCallback(0));
        }
    }

    boolean hasForum() {
        return MidSdk.Forum.exist();
    }

    /**
     * On the "zsy" platform it also calls setMSZsyIp and sets the ad source to "CMGE_" plus the
     * partner id meta-data, so partner id 12 gives "CMGE_12". zsyProtocol runs on every platform.
     */
    void init(QiQuActivity activity) {
        mainActive = activity;
        //添加评测框架相关activity
        MidEvalHelper.getInstance().addEval(activity);
        MidEvalHelper.getInstance().AdInit(activity);

        if ("zsy".equals(MidSdk.Game.getPlatformId())) {
            MidEvalHelper.getInstance().setMSZsyIp();
            MidSdk.Config.setAdsrc("CMGE_" + QiQuGameAgent.getInstance().getMetaData(activity, "game.partner.id"));
        }

        MidEvalHelper.getInstance().zsyProtocol();

    }

    /**
     * Needs both this manager's onInit and the game agent's init. A call made too early is
     * dropped, and onInit calls login again once the SDK is ready.
     */
    void login() {
        if (QiQuGameAgent.getInstance().isInit && isInit) {
            MidSdk.Game.login();
        }
    }

    void logout() {
        MidSdk.Game.logout();
    }

    /**
     * The SDK receives the result first, then the QC share handler.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        MidSdk.LifeCycle.onActivityResult(requestCode, resultCode, data);
        MidEvalHelper.getInstance().qcShareOnActivityResult(requestCode, resultCode, data);
    }

    void onAttachedToWindow() {
        MidSdk.LifeCycle.onAttachedToWindow();
    }

    void onBackPressed() {
        MidSdk.LifeCycle.onBackPressed();
    }

    void onConfigurationChanged(Configuration newConfig) {
        MidSdk.LifeCycle.onConfigurationChanged(newConfig);
    }

    void onCreate(Context context, Bundle savedInstanceState) {
        MidSdk.LifeCycle.onCreate(context, savedInstanceState);
    }

    /**
     * The SDK is torn down before the QC share hook runs.
     */
    void onDestroy() {
        MidSdk.LifeCycle.onDestroy();
        MidEvalHelper.getInstance().qcShareOnDestroy();
    }

    /**
     * Unity is told to exit only when ret is 0; any other result is ignored.
     */
    @Override
    public void onExit(MidResult result) {
        if (0 == result.ret) {
            QiQuGameAgent.sendToUnity(new QiQuMsg().exit());
        }
    }

    /**
     * isInit is set before login() so that the login attempt inside this method passes its check.
     */
    @Override
    public void onInit(MidResult result) {
        isInit = true;
        //设置合作商id
        MidSdk.Config.setPartnerId(Integer.parseInt(MidSdk.Config.customConfigReader().readMetaData("game.partner.id")));
        //初始化sdk完成再做登录相关操作
        login();

        // Crash reports are tagged with the SDK ad source as channel, the app version, the package
        // name and the SDK udid as device id.
        MidConfig config = getConfig();
        //创建一个CrashReport.UserStrategy实例，设置渠道、版本、包名与设备id
        CrashReport.UserStrategy sdkStrategy = new CrashReport.UserStrategy(mainActive.getApplicationContext());
        sdkStrategy.setAppChannel(config.adsrc);
        sdkStrategy.setAppVersion(getVersionName());
        sdkStrategy.setAppPackageName(mainActive.getPackageName());
        sdkStrategy.setDeviceID(config.udid);
        String buglyServer = MidSdk.Config.customConfigReader().readMS("bugly.server.url");
        // The server URL from bugly.server.url is applied only when non-empty, and it must be set
        // before initCrashReport runs.
        if (!TextUtils.isEmpty(buglyServer)) CrashReport.setServerUrl(buglyServer);
        CrashReport.initCrashReport(mainActive.getApplicationContext(), MidSdk.Config.customConfigReader().readMetaData("tencent.bugly.appid"), false, sdkStrategy);

        //开启推送，推送注册id随登录发给游戏
        Map<String, Object> push = new HashMap<>();
        // Push is switched on through the generic MidSdk.eval bridge, using a method name, the
        // activity and a flag. onLogin later reads the helper's pushId.
        push.put("method", "JCollectionAuth");
        push.put("context", mainActive);
        push.put("flag", true);
        MidSdk.eval("MidJpush", push);

        //初始化qc分享
        MidEvalHelper.getInstance().initQCShare(mainActive);
    }

    /**
     * Only ret 0 continues. Device data reaches Unity first. The login message follows only after
     * the player-count callback and the config request finish.
     */
    @Override
    public void onLogin(final MidLoginResult result) {
        if (0 == result.ret) {
            sendDevices();

            //组织联运服务端登录所需参数
            final Map<String, String> data = new HashMap<>();
            String oaId = MidEvalHelper.getInstance().getZsyOaid();
            //非zsy平台使用配置中的idfa
            if (!"zsy".equals(MidSdk.Game.getPlatformId())) {
                oaId = getConfig().idfa;
            }

            // The map holds strings only, so every value, including vip, is turned into a string.
            data.put("extend_id", MidEvalHelper.getInstance().getZsyAdid());
            data.put("channel", MidEvalHelper.getInstance().getZsyChannelSortId()); // 分包渠道id
            data.put("package_name", mainActive.getPackageName());//包名
            data.put("an_id", getAndroidId(mainActive));//安卓id
            data.put("oa_id", oaId);//设备id
            data.put("imsi", getIMSI(mainActive));//Imsi值
            data.put("imei", getIMEI(mainActive));//设备识别码
            data.put("DeviceModel", Build.MANUFACTURER);// 设备厂商
            data.put("OS", Build.MODEL);  // 设备型号
            data.put("vip", String.valueOf(MidEvalHelper.getInstance().getVip()));
            //推送参数
            data.put("push_id", MidEvalHelper.getInstance().pushId);
            //QC分享
            data.put("qcUserId", MidEvalHelper.getInstance().qcUserId);
            data.put("qcToken", MidEvalHelper.getInstance().qcToken);
            data.put("qcChannelId", MidEvalHelper.getInstance().qcChannelId);
            data.put("extraData", result.extraData);

            // The player count's ret becomes gunFuNum in the login message, with the game agent's
            // minLv passed to the query.
            MidSdk.Game.getPlayerNum(result.token, QiQuGameAgent.getInstance().minLv,
                    playerNum -> sasConfig(result.token, playerNum.ret, data));

            // Runs as soon as the player-count request is issued, before sasConfig's response has
            // arrived.
            MidEvalHelper.getInstance().qcOnLogin();
        }
    }

    /**
     * Unity is told of the logout whatever result.ret holds, and then QC share is notified.
     */
    @Override
    public void onLogout(MidResult result) {
        QiQuGameAgent.sendToUnity(new QiQuMsg().logout());
        MidEvalHelper.getInstance().qcOnLogout();
    }

    void onNewIntent(Intent intent) {
        MidSdk.LifeCycle.onNewIntent(intent);
    }

    void onPause() {
        MidSdk.LifeCycle.onPause();
        MidEvalHelper.getInstance().qcShareOnPause();
    }

    /**
     * Unity gets "0" for ret 0 and "-1" for any other ret; no other error detail is passed on.
     */
    @Override
    public void onPay(MidResult result) {
        if (0 == result.ret) {
            QiQuGameAgent.sendToUnity(new QiQuMsg().recharge("0"));
        } else {
            QiQuGameAgent.sendToUnity(new QiQuMsg().recharge("-1"));
        }
    }

    @Override
    public void onRealName(MidRealNameResult result) {
    }

    /**
     * The permission result goes first to the evaluation helper's handler, then to the SDK, then
     * to QC share.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 动态权限请求结果处理
        MidEvalHelper.getInstance().getRequestPermission().onRequestPermissionsResult(requestCode, permissions, grantResults);
        MidSdk.LifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MidEvalHelper.getInstance().qcShareOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void onRestart() {
        MidSdk.LifeCycle.onRestart();
        MidEvalHelper.getInstance().qcShareOnRestart();
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
        MidSdk.LifeCycle.onRestoreInstanceState(savedInstanceState);
    }

    void onResume() {
        MidSdk.LifeCycle.onResume();
        MidEvalHelper.getInstance().qcShareOnResume();
    }

    void onSaveInstanceState(Bundle bundle) {
        MidSdk.LifeCycle.onSaveInstanceState(bundle);
    }

    void onStart() {
        MidSdk.LifeCycle.onStart();
        MidEvalHelper.getInstance().qcShareOnStart();
    }

    void onStop() {
        MidSdk.LifeCycle.onStop();
        MidEvalHelper.getInstance().qcShareOnStop();
    }

    void onWindowFocusChanged(boolean hasFocus) {
        MidSdk.LifeCycle.onWindowFocusChanged(hasFocus);
    }

    /**
     * Checks the obtained forum for null instead of calling hasForum, so nothing happens when
     * there is no forum.
     */
    void openCommunityApp(int appId) {
        IMidForum forum = MidSdk.Forum.obtain();
        if (null != forum) {
            forum.openCommunityApp(appId);
        }
    }

    /**
     * Starts MidForumActivity from the stored activity, with the user id as the "userId" extra.
     */
    void openForum(String userId) {
        Intent intent = new Intent(mainActive.getApplicationContext(), MidForumActivity.class);
        intent.putExtra("userId", userId);
        mainActive.startActivity(intent);
    }

    /**
     * Builds a single-item order: buyCount is fixed at 1, description is fixed, and the order id
     * also goes in extraInfo. curTime is in whole seconds, so 12345678 ms becomes "12345". The
     * outcome comes back through onPay.
     */
    void pay(QiQuRecharge r) {
        MidPayParams params = new MidPayParams();
        params.userId = r.UserId;
        params.roleId = r.RoleId;
        params.roleName = r.RoleName;
        params.roleLevel = r.RoleLevel;
        params.roleVipLevel = r.RoleVipLevel;
        params.serverId = r.ServerId;
        params.serverName = r.ServerName;
        params.productId = r.ProductId;
        params.productName = r.ProductName;
        params.buyCount = 1;
        params.description = "元宝";
        params.orderId = r.OrderId;
        params.price = r.Price;
        params.curTime = Long.toString(System.currentTimeMillis() / 1000);
        params.notifyUrl = r.notifyUrl;
        params.extraInfo = r.OrderId;
        MidSdk.Game.pay(params);
    }


    /**
     * The idfa slot always holds the config idfa. The oaId slot holds the zsy OAID on zsy and the
     * config idfa elsewhere, so off zsy both slots carry the same value.
     */
    protected void sendDevices() {
        MidConfig config = getConfig();
        String idfa = config.idfa;
        String oaId = MidEvalHelper.getInstance().getZsyOaid();
        //非zsy平台使用配置中的idfa
        if (!"zsy".equals(MidSdk.Game.getPlatformId())) {
            oaId = config.idfa;
        }
        //向cp发送设备信息
        QiQuGameAgent.sendToUnity(new QiQuMsg().devices(
                config.mac,
                config.udid,
                idfa,
                mainActive.getPackageName(),
                getIMEI(mainActive),
                getIMSI(mainActive),
                oaId,
                getAndroidId(mainActive),
                MidEvalHelper.getInstance().getZsyChannelSortId(),
                MidSdk.Config.midConfig().midId
        ));
    }

    /**
     * Without a forum nothing is sent and shareCallback never fires.
     */
    void share2Forum(String userId, String imagePath) {
        if (hasForum()) {
            IMidForum forum = MidSdk.Forum.obtain();
            forum.share(userId, imagePath, shareCallback);
        }
    }
}
