/*
 * Bridges a Unity game to Android platform services. Static entry points wrap each request as a
 * Message holding an AGENT_* code and an optional payload, and post it to one handler on the main
 * looper. handleMessage then dispatches by code to QiQuSdkManager, MidEvalHelper or the custom
 * WebView. Results and asynchronous callbacks go back to Unity as strings through sendToUnity. The
 * class also reports device state: battery level from a broadcast receiver, network type, memory
 * figures from ActivityManager and /proc/meminfo, and manifest meta-data that is loaded on first
 * use. onCreate must run first, because the memory getters and the share cases read the Activity
 * it stores.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.excelliance.lbsdk.IDownloadProportionCallback;
import com.excelliance.lbsdk.LebianSdk;
import com.google.gson.Gson;
import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.cos.listener.IMidCosListener;
import com.tellelix.cos.listener.IMidUploadCosListener;
import com.selvora.xianjian.entity.QiQuEvent;
import com.selvora.xianjian.entity.QiQuRecharge;
import com.selvora.xianjian.entity.QiQuShareForum;
import com.selvora.xianjian.entity.QiQuShareTikTok;
import com.selvora.xianjian.entity.QiQuWebViewInfo;
import com.selvora.xianjian.entity.QiQuZsyServicer;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton reached through getInstance; the constructor is private, so every message
 * from every static entry point goes to the same handler and state.
 */
class QiQuGameAgent {

    /**
     * 游戏登录事件
     */
    static final int AGENT_LOGIN = 1;
    /**
     * 游戏注销事件
     */
    static final int AGENT_LOGOUT = 2;
    /**
     * 支付
     */
    static final int AGENT_RECHARGE = 3;
    /**
     * 事件
     */
    static final int AGENT_EVENT = 4;
    /**
     * 创建 WebView
     */
    static final int AGENT_CREATE_WEBVIEW = 5;
    /**
     * 显示状态信息
     */
    static final int AGENT_SHOW_STATUS_INFO = 6;
    /**
     * 分享抖音
     */
    static final int AGENT_SHARE_DY = 7;
    /**
     * 分享QQ好友
     */
    static final int AGENT_SHARE_QQ = 8;
    /**
     * 分享微信好友
     */
    final static int AGENT_SHARE_WX = 9;
    /**
     * 分享微信朋友圈
     */
    final static int AGENT_SHARE_WX_TIMELINE = 16;
    /**
     * 分享微博
     */
    final static int AGENT_SHARE_WB = 17;
    /**
     * 显示专属客服
     */
    final static int AGENT_SHOW_ZSY_SERVICER = 18;
    /**
     * 打开论坛
     */
    final static int AGENT_OPEN_FORUM = 19;
    /**
     * 分享到论坛
     */
    final static int AGENT_SHARE_TO_FORUM = 20;
    /**
     * 获取论坛消息总数
     */
    final static int AGENT_FORUM_MSG_COUNT = 21;
    /**
     * 显示专属账号中心
     */
    final static int AGENT_SHOW_ZSY_ACCOUNT_CENTER = 22;
    /**
     * 显示专属隐私设置
     */
    final static int AGENT_SHOW_ZSY_PRIVACY_SETTING = 23;
    /**
     * 显示渠道账号中心
     */
    final static int AGENT_SHOW_QC_ACCOUNT_CENTER = 24;
    /**
     * 渠道客服
     */
    final static int AGENT_SHOW_QC_SERVICER = 25;
    /**
     * 渠道bl 儿童隐私保护
     */
    final static int AGENT_SHOW_QC_BILI_CHILD_PRIVACY_POLICY = 36;
    /**
     * 打开专属社区
     */
    final static int AGENT_OPEN_COMMUNITY_APP = 32;
    /**
     * 渠道分享
     */
    final static int AGENT_QC_SHARE = 33;
    /**
     * 显示协议
     */
    final static int AGENT_SHOW_PROTOCOL = 34;
    /**
     * 服务协议
     */
    final static int AGENT_SHOW_SERVICE_AGREEMENT = 35;
    /**
     * 网络类型 - 手机网络
     */
    public static final String NETWORK_TYPE_WWAN = "MOBILE";
    /**
     * 网络类型 - WIFI 网络
     */
    public static final String NETWORK_TYPE_LAN = "WIFI";
    /**
     * 网络类型 - 无网络
     */
    public static final String NETWORK_TYPE_NONE = "NONE";


    /**
     * SingletonHolder is loaded on the first execution of Singleton.getInstance()
     * or the first access to SingletonHolder.INSTANCE, not before.
     */
    private static final class SingletonHolder {
        /**
         * The holder idiom builds the instance once, when getInstance first touches this class,
         * and the JVM's class initialisation makes that creation thread-safe without locking.
         */
        private static final QiQuGameAgent INSTANCE = new QiQuGameAgent();

    }

    /**
     * Null until onCreate stores it; the memory getters and the QQ, Weibo and WeChat share cases
     * dereference or pass it.
     */
    private Activity mActivity;
    /**
     * Created only by the AGENT_CREATE_WEBVIEW message on the main thread; webView ignores every
     * call while it is still null.
     */
    private QiQuWebView mWebView;
    /**
     * Bound to the main looper in the constructor, so handleMessage always runs on the UI thread
     * whichever thread posted the message.
     */
    private final AgentHandler mHandler ;
    protected boolean isInit = false;
    protected int minLv = 0;
    private int mMemUsedMax = 0;
    /**
     * Cached application meta-data from the manifest; it stays null until loadMetaData succeeds,
     * and getMetaData(Context, String) retries the load while it is null.
     */
    private Bundle mMetaData;

    //fps
    int fps = 0;

    /**
     * Log tag used by dump; the next two constants name the Unity game object and the method that
     * receive every callback string.
     */
    private static final String QIQU_AGENT_TAG = "MS.qiqu.game.agent";
    private static final String UNITY_GAME_OBJECT = "PT_PlatformManager";
    private static final String UNITY_GAME_OBJECT_METHOD = "InvokeCallback";

    private QiQuGameAgent() {
        mHandler = new AgentHandler(this, Looper.getMainLooper());
    }

    /**
     * The Context travels as the message payload, so the WebView is constructed on the main thread
     * rather than on the caller's thread.
     */
    static void createWebView(Context context) {
        QiQuGameAgent.sendMessage(AGENT_CREATE_WEBVIEW, context);
    }

    /**
     * log with tag QIQU_AGENT_TAG
     * @param msg msg
     */
    private static void dump(String msg){
        Log.d(QIQU_AGENT_TAG, msg);
    }

    public static float getBatteryLevel() {
        // Returns the last cached fraction between 0 and 1; it reads 0 until
        // registerBatteryLevelReceiver or a broadcast has set it.
        return sBatteryReceiver.sBatteryLevel;
    }

    static QiQuGameAgent getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取总内存
     */
    private String getMemoryTotal(Context context) {
        // getMemoryTotalEx reports kilobytes, so multiplying by 1024 gives bytes; for example
        // 3882724 kB becomes 3975909376 bytes, which formatFileSize renders as something like
        // "3.98 GB" and the replace reduces to "3.98". A value formatted in another unit keeps its
        // suffix.
        long totalByte = getMemoryTotalEx() * 1024L;
        String memoryTotal = Formatter.formatFileSize(context, totalByte);
        return memoryTotal.replace("GB", "").trim();
    }

    /**
     * 获取配置文件的数据
     * @param key
     * @return
     */
    private String getMetaData(String key) {
      // Returns null when the meta-data is not loaded, the key is absent or its value is null;
      // non-string values go through toString, so an integer entry 1001 yields "1001".
      if(mMetaData != null && mMetaData.containsKey(key)) {
          Object result = mMetaData.get(key);
          if(result == null) {
              return null;
          }
          return result.toString();
      }

      return null;
    }

    /**
     * 在AndroidManifest.xml 获取配置数据
     * @param context
     */
    private void loadMetaData(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which leaves mMetaData
            // null and makes the next lookup try again.
            mMetaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure mMetaData is left unchanged, so lookups keep returning null.
            e.printStackTrace();
        }
    }

    /**
     * 获取当前网络类型
     * @return 网络类型
     */
    public static String getNetworkType(Context context) {
        // NONE is returned when the service lookup throws or when there is no active network.
        String netType = NETWORK_TYPE_NONE;
        NetworkInfo info;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return netType;
        }
        if (info == null) {
            return netType;
        }
        // Only the mobile and Wi-Fi types are mapped; any other type, such as Ethernet, falls
        // through and is reported as NONE. The literals match the NETWORK_TYPE_* constants.
        int nType = info.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            netType = "MOBILE";
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        }
        return netType;
    }

    /**
     * One shared receiver instance, so register and unregister always operate on the same object
     * and getBatteryLevel reads the value it updates.
     */
    private static final BatteryReceiver sBatteryReceiver = new BatteryReceiver();

    /**
     * Runs on the main looper. Each case checks the payload type first: login, recharge, event and
     * WebView creation log a type mismatch, while the share, forum and community cases drop a
     * mismatched payload silently.
     */
    private void handleMessage(Message msg) {
        Object object = msg.obj;
        QiQuRecharge recharge;
        switch (msg.what) {
            case AGENT_LOGIN:
                QiQuSdkManager.getInstance().login();
                break;
            case AGENT_LOGOUT:
                QiQuSdkManager.getInstance().logout();
                break;
            case AGENT_RECHARGE:
                if(object instanceof QiQuRecharge) {
                    recharge = (QiQuRecharge) object;
                    QiQuSdkManager.getInstance().pay(recharge);
                } else {
                    dump("AgentHandler,handler obj is not of type QiQuRecharge");

                }
                break;
            case AGENT_EVENT:
                if(object instanceof QiQuEvent) {
                    QiQuSdkManager.getInstance().event((QiQuEvent) object);
                } else {
                    dump("AgentHandler,handler obj is not of type QiQuEvent");
                }
                break;
            case AGENT_CREATE_WEBVIEW:
                if(object instanceof Context) {
                    mWebView = new QiQuWebView((Context) object);
                } else {
                    dump("AgentHandler,handler obj is not of type Context");
                }
                break;
            case AGENT_SHARE_DY:
                if(object instanceof QiQuShareTikTok) {
                    MidEvalHelper.getInstance().shareToDy((QiQuShareTikTok) object);
                }
                break;
            case AGENT_SHARE_QQ:
                if(object instanceof String) {
                    // Passes mActivity, which is null if onCreate has not run yet.
                    MidEvalHelper.getInstance().shareToQQ(this.mActivity, (String) object);
                }
                break;
            case AGENT_SHARE_WB:
                if(object instanceof String) {
                    MidEvalHelper.getInstance().shareToWb(this.mActivity, (String) object);
                }
                break;
            case AGENT_SHARE_WX:
                if(object instanceof String) {
                    MidEvalHelper.getInstance().shareToWx(this.mActivity, (String) object);
                }
                break;
            case AGENT_SHARE_WX_TIMELINE:
                if(object instanceof String) {
                    MidEvalHelper.getInstance().shareToWxTimeline(this.mActivity, (String) object);
                }
                break;
            case AGENT_SHOW_ZSY_SERVICER:
                if(object instanceof QiQuZsyServicer)  {
                    MidEvalHelper.getInstance().showServicer((QiQuZsyServicer) object);
                }
                break;
            case AGENT_OPEN_FORUM:
                if(object instanceof String)  {
                    QiQuSdkManager.getInstance().openForum((String) object);
                }
                break;
            case AGENT_SHARE_TO_FORUM:
                if(object instanceof QiQuShareForum) {
                    QiQuShareForum share = (QiQuShareForum) object;
                    // Only the user id and image path fields of the payload are forwarded.
                    QiQuSdkManager.getInstance().share2Forum(share.userId, share.imgPath);
                }

                break;
            case AGENT_FORUM_MSG_COUNT:
                if(object instanceof String) {
                    QiQuSdkManager.getInstance().forumMsgCount((String) object);
                }

                break;
            case AGENT_SHOW_ZSY_ACCOUNT_CENTER:
                // The "zsy" and "qc" arguments select which account center is shown; the QC case
                // below uses the same call with the other key.
                MidEvalHelper.getInstance().showAccountCenter("zsy");
                break;
            case AGENT_SHOW_ZSY_PRIVACY_SETTING:
                MidEvalHelper.getInstance().showPrivacySetting();
                break;
            case AGENT_SHOW_QC_ACCOUNT_CENTER:
                MidEvalHelper.getInstance().showAccountCenter("qc");
                break;
            case AGENT_SHOW_QC_SERVICER:
                MidEvalHelper.getInstance().showQcServicer();
                break;
            case AGENT_OPEN_COMMUNITY_APP:
                if (object instanceof String) {
                    // The payload must be a decimal integer string, for example "2" becomes 2.
                    QiQuSdkManager.getInstance().openCommunityApp(Integer.parseInt((String) object));
                }
                break;
            case AGENT_QC_SHARE:
                if (object instanceof String) {
                    MidEvalHelper.getInstance().qcShare((String) object);
                }
                break;
            case AGENT_SHOW_PROTOCOL:
                MidEvalHelper.getInstance().showProtocol();
                break;
            case AGENT_SHOW_SERVICE_AGREEMENT:
                MidEvalHelper.getInstance().showServiceAgreement();
                break;
            case AGENT_SHOW_QC_BILI_CHILD_PRIVACY_POLICY:
                MidEvalHelper.getInstance().qcBlOpenChildPrivacyPolicy();
                break;
            default:
                // Unknown codes are only logged; nothing is forwarded.
                dump("AgentHandler,handler what Undefined："+msg.what);
                break;
        }
    }

    private Message obtainMessage(int what, Object object) {
        // Message.obtain reuses a pooled message and sets mHandler as its target.
        return Message.obtain(mHandler, what, object);
    }

    static void registerBatteryLevelReceiver(Context context) {
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the current battery intent
        // at once and the level is seeded before the first broadcast; a null return leaves the
        // level unchanged.
        Intent intent = context.registerReceiver(sBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        sBatteryReceiver.setBatteryLevelByIntent(intent);
    }

    public static void sendEmptyMessage(int what) {
        QiQuGameAgent agent = getInstance();
        // The payload is null, so this only suits codes whose case ignores the payload, such as
        // login, logout or the show-dialog codes.
        agent.sendMessage(agent.obtainMessage(what, null));
    }

    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (mHandler != null) {
            // Posts the code with a null payload after the given delay on the main looper.
            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    static void sendMessage(int what, Object object) {
        QiQuGameAgent agent = getInstance();
        agent.sendMessage(agent.obtainMessage(what, object));
    }

    /**
     * 统一消息的发送
     *
     * @param msg 消息
     */
    private void sendMessage(Message msg) {
        // When no handler exists the message is handled inline on the caller's thread instead of
        // being posted.
        if(mHandler == null) {
            handleMessage(msg);
        } else {
            mHandler.sendMessage(msg);
        }
    }
    static void sendToUnity(String jstr) {
        dump("sendToUnity: jstr->"+jstr);
        // Unity delivers the string to the InvokeCallback method on the PT_PlatformManager game
        // object.
        UnityPlayer.UnitySendMessage(QiQuGameAgent.UNITY_GAME_OBJECT, QiQuGameAgent.UNITY_GAME_OBJECT_METHOD, jstr);
    }

    static void unregisterBatteryLevelReceiver(Context context) {
        // Must be paired with registerBatteryLevelReceiver on the same context; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(sBatteryReceiver);
    }

    String getInitSettingString(Context context) {
        // Missing partner id or version meta-data both default to "0".
        String platformId = getMetaData(context, "game.partner.id");
        if(platformId == null) {
            platformId = "0";
        }

        String version = getMetaData(context, "game.version");
        if(version == null) {
            version = "0";
        }

        String memoryTotal = getMemoryTotal(context);

        // The context is cast to Activity for the notch size, so callers must pass an Activity.
        return new QiQuMsg().init(platformId, version, memoryTotal, MidNotchScreenUtil.getNotchSize((Activity) context));
    }

    public String getMemoryAvail() {

        String memoryAvail = "";
        try {
            // formatFileSize takes bytes; any exception, for instance while mActivity is still
            // null, yields an empty string.
            memoryAvail = Formatter.formatFileSize(mActivity.getApplicationContext(), getMemoryAvailEx());
        } catch (Exception e) {
            e.printStackTrace();
            memoryAvail = "";
        }
        return memoryAvail != null ? memoryAvail : "";
    }

    /**
     * 获取可用内存
     * @return 可用内存
     */
    public long getMemoryAvailEx(){
        MemoryInfo memoryInfo = getMemoryInfo();
        // availMem is in bytes, which is why getMemoryAvail formats it without scaling.
        return memoryInfo.availMem;
    }

    public MemoryInfo getMemoryInfo() {
        MemoryInfo memoryInfo = new MemoryInfo();
        try {
            // If the lookup fails, the freshly built MemoryInfo is returned with zero fields, so
            // availMem and threshold read 0.
            ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memoryInfo;
    }

    public String getMemoryLowValue() {
        String memoryLowValue = Formatter.formatFileSize(mActivity.getApplicationContext(), getMemoryLowValueEx());
        return memoryLowValue != null ? memoryLowValue : "";
    }

    /**
     * 获取低位内存值
     * @return
     */
    public long getMemoryLowValueEx(){
        MemoryInfo memoryInfo = getMemoryInfo();
        //低位所占内存值
        return memoryInfo.threshold;
    }

    public String getMemoryTotal() {
        // 总内存  单位 KB
        long memoryTotal = getMemoryTotalEx();

        // The total is in kilobytes, so it is scaled by 1024 before formatting.
        String formatFileSize = Formatter.formatFileSize(mActivity.getApplicationContext(), memoryTotal * 1024);
        return formatFileSize;
    }

    /**
     * 获取总内存
     * @return 总内存
     */
    long getMemoryTotalEx(){
        BufferedReader reader = null;
        String memTotalLine = null;
        try {
            // Only the first line is read, which on Linux is the MemTotal line such as "MemTotal:
            // 3882724 kB".
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);

            memTotalLine = reader.readLine();
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        long totalMemorySize = 0;
        //total Memory
        memTotalLine = memTotalLine.substring(memTotalLine.indexOf(':') + 1, memTotalLine.indexOf('k')).trim();
        try {
            totalMemorySize = Long.parseLong(memTotalLine);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalMemorySize;
    }

    public String getMemoryUsed() {
        // 已使用内存
        String memUsed = Formatter.formatFileSize(mActivity.getApplicationContext(), getMemoryUsedEx() * 1024);
        return memUsed != null ? memUsed : "";
    }

    /**
     * 获取已使用内存
     * @return 已使用内存
     */
    public int getMemoryUsedEx(){
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = 0;
        // Scans the running processes for this app's own pid and queries PSS only for that entry;
        // 0 is returned when the own process is not in the list.
        List<RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo runningAppProcessInfo : appProcessInfos) {
            if (android.os.Process.myPid() == runningAppProcessInfo.pid) {
                pid = runningAppProcessInfo.pid;
                android.os.Debug.MemoryInfo[] memoryInfos = activityManager
                        .getProcessMemoryInfo(new int[] { pid });

                //Pss Total  该进程在RAM中使用的内存量
                int totalPss = memoryInfos[0].getTotalPss();
                return totalPss;
            }
        }

        return 0;
    }

    /**
     * 配置文件的数据
     * @param context
     * @param key
     * @return
     */
        String getMetaData(Context context, String key) {
        // Meta-data is loaded lazily on the first lookup and again on later lookups while it is
        // still null.
        if(mMetaData == null) {
            loadMetaData(context);
        }

        return getMetaData(key);
    }

    public void onCreate(Activity activity){
        // Stored for the later memory queries and share calls; the listeners below forward their
        // results to Unity.
        this.mActivity = activity;
        MidRecordAudio.getInstance().setUploadCosListener(new IMidUploadCosListener() {
            @Override
            public void onUpload(boolean isSuccess, Map<String, String> cosPathsMap, String exData, boolean isSelect) {
                // Only the first map entry is reported; an empty map sends empty path and index
                // strings.
                String realPath = "";
                String cosindex = "";
                for (Map.Entry<String, String> entry : cosPathsMap.entrySet()) {
                    realPath = entry.getKey();
                    cosindex = entry.getValue();
                    break; //只取第一项
                }
                // Every callback here maps success to "0" and failure to "1" before building the
                // message for Unity.
                QiQuGameAgent.sendToUnity(new QiQuMsg().onRecordAudio(isSuccess ? "0" : "1", "", realPath, cosindex, exData));
            }
        });

        // Storage is initialised with the activity before its listener is attached.
        MidCloudObjectStorage.getInstances().init(activity);
        MidCloudObjectStorage.getInstances().setCosListener(new IMidCosListener() {
            @Override
            public void onDelete(boolean isSuccess, List<String> cosPaths, String exData) {
                QiQuGameAgent.sendToUnity(new QiQuMsg().onDeleteByCos(isSuccess ? "0" : "1", cosPaths , exData));
            }

            @Override
            public void onDownload(boolean isSuccess, List<String> failCosPaths, List<String> completeCosPaths, String exData) {
                QiQuGameAgent.sendToUnity(new QiQuMsg().onDownloadByCos(isSuccess ? "0" : "1", failCosPaths, completeCosPaths, exData));
            }

            @Override
            public void onUpload(boolean isSuccess, Map<String, String> cosPathsMap, String exData, boolean isSelect) {
                QiQuGameAgent.sendToUnity(new QiQuMsg().onUpload2Cos(isSuccess ? "0" : "1", cosPathsMap, exData, isSelect));
            }
        });
        // The download proportion is sent to Unity when the callback delivers its integer result.
        LebianSdk.getDownloadProportion(activity, new IDownloadProportionCallback() {
            @Override
            public void onDownloadProportion(int result) {
                QiQuGameAgent.sendToUnity(new QiQuMsg().lbDownloadProportion(result));
            }
        });
    }

    /**
     * 只保持一个 handler
     */
    private static class AgentHandler extends Handler {
        /**
         * A static nested class holds an explicit agent reference instead of an implicit outer
         * one; the agent is the singleton, so the reference lives as long as the process.
         */
        private final QiQuGameAgent agent;

        AgentHandler(QiQuGameAgent agent, Looper looper) {
            super(looper);
            this.agent = agent;
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards every message to the agent's private dispatcher.
            agent.handleMessage(msg);
        }
    }

    static class BatteryReceiver extends BroadcastReceiver {
        /**
         * Battery level as a fraction between 0 and 1, 0 until the first intent is applied.
         */
        public float sBatteryLevel = 0;


        //当前电池状态
        public void onReceive(Context context, Intent intent) {
            // Called on the main thread for each battery change while the receiver is registered.
            setBatteryLevelByIntent(intent);

        }

        public void setBatteryLevelByIntent(Intent intent){
            if (intent != null) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 1);
                // level divided by scale, clamped to [0, 1]; for example level 57 and scale 100
                // give 0.57. The default scale of 1 means a missing level extra produces 0.
                sBatteryLevel = Math.min(Math.max(((float) level) * 1.0F / ((float) scale), 0.0F), 1.0F);
            }
        }

    }

    /**
     * 自定义WebView
     */
    void webView(String jstr) {
        // Calls made before the WebView exists are ignored.
        if (mWebView == null) {
            return;
        }
        // The literal "close" closes the view; any other string is parsed as a QiQuWebViewInfo
        // JSON object.
        if("close".equals(jstr)) {
            mWebView.close();
        } else {
            Gson gson = new Gson();
            QiQuWebViewInfo info = gson.fromJson(jstr, QiQuWebViewInfo.class);

            //拦截自定义协议
            mWebView.setJavascriptInterfaceScheme(info.JSInterfaceScheme);
            // A null or empty data field loads the URL directly; otherwise the URL is passed
            // together with the data, MIME type and encoding.
            if (TextUtils.isEmpty(info.data)) {
                mWebView.loadUrl(info.url);
            } else {
                mWebView.loadData(info.url, info.data,
                        info.mimeType, info.encoding);
            }

            // The position and size are reapplied after every load request.
            mWebView.setWebViewRect(info.left, info.top, info.width, info.height);
        }
    }

}
