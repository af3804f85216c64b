/*
 * Static entry point for the game: each nested class groups calls that delegate straight to the
 * api layer (ApiManager, LoginApi, PayApi, LifeCycleApi, AppLifeCycleDispatcher and others) and
 * keeps no state of its own. init hands the IMidHandler to ApiManager, which stores it and routes
 * init, logout and exit results to it. Many calls reach the channel implementation through
 * ApiManager.getApi(). The Application calls rely on attachBaseContext running first, since that
 * is where AppLifeCycleDispatcher creates the hooks it later calls.
 */
package com.tellelix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tellelix.api.ActivationApi;
import com.tellelix.api.ApiManager;
import com.tellelix.api.AppLifeCycleDispatcher;
import com.tellelix.api.ConfigApi;
import com.tellelix.api.EventApiDelegate;
import com.tellelix.api.GunFuApi;
import com.tellelix.api.LifeCycleApi;
import com.tellelix.api.LoginApi;
import com.tellelix.api.PayApi;
import com.tellelix.api.RealNameApi;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.IMidHandler;
import com.tellelix.config.IMidCustomConfigReadable;
import com.tellelix.config.MidConfig;
import com.tellelix.cs.IMidCustomerService;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.protocol.BaseMidProtocol;
import com.tellelix.protocol.IMidProtocol;

import java.util.Map;

/**
 * SDK对外调用入口
 */
public final class MidSdk {
    // region 初始化
    /**
     * 初始化SDK
     */
    public static void init(Context context, IMidHandler handler) {
        // If no channel class can be loaded, ApiManager reports ret -1 to handler.onInit and
        // returns without storing the handler. Otherwise it stores the handler and wires result
        // handlers into the channel, and the channel may intercept the rest of initialisation.
        ApiManager.init(context, handler);
    }

    // endregion

    // region CP主要接入api
    /**
     * 游戏主动调用的api
     */
    public static final class Game {
        /**
         * 游戏上报事件
         */
        public static void event(MidEventParams eventParams) {
            // The event api is created lazily as an EventApiDelegate on first use, so this works
            // even before init.
            ApiManager.getEventApi().event(eventParams);
        }

        /**
         * 退出游戏
         */
        public static void exit() {
            // The exit handler that ApiManager registers passes a result to IMidHandler.onExit,
            // except when ret is 0 and the channel's onConfirmExit returns true.
            ApiManager.getApi().onExit();
        }

        /**
         * 登录
         */
        public static void login() {
            LoginApi.login();
        }

        /**
         * 登出
         */
        public static void logout() {
            LoginApi.logout();
        }

        /**
         * 发起支付请求
         */
        public static void pay(MidPayParams payParams) {
            PayApi.startRecharge(payParams);
        }

        /**
         * 实名认证
         */
        public static void realName() {
            RealNameApi.checkRealName();
        }

        /**
         * 游戏呼起注册
         */
        public static void register(boolean simple) {
            LoginApi.forwardRegister(simple);
        }

        /**
         * 保存游戏角色数据
         */
        public static void saveGameDevice(int roleId, String roleName, String roleLevel, String zoneId) {
            // The int id is turned into text before delegating, e.g. 1024 becomes "1024", so both
            // overloads take the same path.
            EventApiDelegate.saveDeviceInfoDelayed(String.valueOf(roleId), roleName, roleLevel, zoneId);
        }

        /**
         * 保存游戏角色数据
         *
         * @param roleId 角色id
         */
        public static void saveGameDevice(String roleId, String roleName, String roleLevel, String zoneId) {
            EventApiDelegate.saveDeviceInfoDelayed(roleId, roleName, roleLevel, zoneId);
        }

        public static void getPlayerNum(String userId, int level, IMidApiHandler<MidResult> handler) {
            // The outcome is delivered to handler by GunFuApi.checkGunFu, not returned.
            GunFuApi.checkGunFu(userId, level, handler);
        }

        /**
         * 设置归因步骤，发起归因请求
         */
        public static void step(int step) {
            // ApiManager's own initialisation already sends step 0, so the game passes the later
            // steps.
            ActivationApi.sendCloudStep(step);
        }
        /**获取返回的分包id**/
        public static String getPlatformId(){
            return LoginApi.getPlatformId();
        }


        /**
         * 获取实名信息
         */
        public  static MidRealNameResult realNameInfo(){
            // Returns whatever RealNameApi has cached; this call does not trigger a check the way
            // realName() does.
            return   RealNameApi.getCachedRealName();
        }


    }

    // endregion

    // region CP辅助接入api
    /**
     * 游戏客服相关api集合
     */
    public static final class Customer {
        /**
         * 是否接入客服api
         */
        public static boolean exist() {
            // Asks the channel picked by ApiManager.getApi(), which can switch to the built-in
            // implementation when the cached flag is set.
            return ApiManager.getApi().hasCustomerService();
        }

        /**
         * 获取客服实例
         */
        public static IMidCustomerService obtain() {
            return ApiManager.getApi().getCustomerService();
        }
    }

    /**
     * 配置读取
     */
    public static final class Config {
        public static MidConfig midConfig() {
            // Returns the live MidConfig held by ConfigManager, so setPartnerId below changes the
            // object that earlier callers already hold.
            return ConfigApi.getMidConfig();
        }

        public static IMidCustomConfigReadable customConfigReader() {
            return ConfigApi.getCustomConfigReader();
        }

        public static void setAdsrc(String adsrc) {
            // Goes through ConfigManager.setAdsrc, while setPartnerId writes the partnerId field
            // of the config directly.
            ConfigApi.setAdsrc(adsrc);
        }
        public static void setPartnerId(int partnerId) {
            ConfigApi.setPartnerId(partnerId);
        }

    }

    /**
     * 游戏论坛相关能力
     */
    public static final class Forum {
        /**
         * 是否接入论坛api
         */
        public static boolean exist() {
            return ApiManager.getApi().hasForum();
        }

        /**
         * 获取论坛实例
         */
        public static IMidForum obtain() {
            // obtain hands back the channel's existing forum, while create builds one for the
            // given context.
            return ApiManager.getApi().getMidForum();
        }

        /**
         * 创建论坛
         */
        public static IMidForum create(Context context) {
            return ApiManager.getApi().createForum(context);
        }
    }

    /**
     * 协议相关能力
     */
    public static final class Protocol {
        public static IMidProtocol create(Context context) {
            // The context is ignored and a new BaseMidProtocol is built on every call.
            return new BaseMidProtocol();
        }
    }

    /**
     * WebView创建
     */
    public static final class WebView {
        /**
         * 以Context创建WebView
         */
        public static IMidWebView create(Context context) {
            // Each call builds a new MidWebView; nothing is reused between calls.
            return ApiManager.createWebView(context);
        }

        /**
         * 在指定容器中创建WebView
         */
        public static IMidWebView create(ViewGroup viewGroup) {
            return ApiManager.createWebView(viewGroup);
        }
    }

    /**
     * Switches EventApiDelegate on and off; on enables and off disables.
     */
    public static final class Expired {
        public static void on() {
            EventApiDelegate.enable();
        }
        public static void off() {
            EventApiDelegate.disable();
        }
    }

    // endregion

    // region CP独立使用api
    /**
     * Activity生命周期转发
     */
    public static final class LifeCycle {
        public static void onCreate(Context context, Bundle savedInstanceState) {
            // onCreate, onResume and onPause call LifeCycleApi methods directly, while every other
            // callback goes through a forward-prefixed method.
            LifeCycleApi.onCreate(context, savedInstanceState);
        }

        public static void onStart() {
            LifeCycleApi.forwardStart();
        }

        public static void onNewIntent(Intent intent) {
            LifeCycleApi.forwardNewIntent(intent);
        }

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            LifeCycleApi.forwardActivityResult(requestCode, resultCode, data);
        }

        public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            LifeCycleApi.forwardRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        public static void onResume() {
            LifeCycleApi.onResume();
        }

        public static void onPause() {
            LifeCycleApi.onPause();
        }

        public static void onSaveInstanceState(Bundle outState) {
            LifeCycleApi.forwardSaveInstanceState(outState);
        }

        public static void onRestoreInstanceState(Bundle savedInstanceState) {
            LifeCycleApi.forwardRestoreInstanceState(savedInstanceState);
        }

        public static void onAttachedToWindow() {
            LifeCycleApi.forwardAttachedToWindow();
        }

        public static void onWindowFocusChanged(boolean hasFocus) {
            LifeCycleApi.forwardWindowFocusChanged(hasFocus);
        }

        public static void onConfigurationChanged(Configuration newConfig) {
            LifeCycleApi.forwardConfigurationChanged(newConfig);
        }

        public static void onRestart() {
            LifeCycleApi.forwardRestart();
        }

        public static void onStop() {
            LifeCycleApi.forwardStop();
        }

        public static void onDestroy() {
            LifeCycleApi.forwardDestroy();
        }

        public static void finish() {
            LifeCycleApi.forwardFinish();
        }

        public static void onBackPressed() {
            LifeCycleApi.forwardBackPressed();
        }
    }

    /**
     * Application生命周期转发
     */
    public static final class Application {
        public static void attachBaseContext(Context base) {
            // Must be forwarded first: dispatchAttachBaseContext is the only place the CP and SDK
            // application hooks are created, and every later dispatch skips a hook that is still
            // null.
            AppLifeCycleDispatcher.dispatchAttachBaseContext(base);
        }

        public static void onTerminate() {
            AppLifeCycleDispatcher.dispatchTerminate();
        }

        public static void onCreate(android.app.Application application) {
            // Sets up logging, cache and configuration before calling the hooks' onMidCreate.
            AppLifeCycleDispatcher.dispatchCreate(application);
        }

        public static void onLowMemory() {
            AppLifeCycleDispatcher.dispatchLowMemory();
        }

        public static void onTrimMemory(int level) {
            AppLifeCycleDispatcher.dispatchTrimMemory(level);
        }

        public static void onConfigurationChanged(Configuration newConfig) {
            AppLifeCycleDispatcher.dispatchConfigurationChanged(newConfig);
        }
    }

    /**
     * 添加及执行eval方法
     */
    public final static void addEval(String text, IMidApiHandler<MidResult> apiHandler) {
        // Registers text with the channel and reports through apiHandler; eval runs a registered
        // command with params and returns the channel's boolean answer.
        ApiManager.getApi().addEval(text, apiHandler);
    }

    public final static boolean eval(String evalCommand, Map<String, Object> params){
        return ApiManager.getApi().executeEval(evalCommand, params);
    }
    // endregion
}
