/*
 * Relays Application callbacks to two optional hooks created by reflection: a game-side CP
 * application and an SDK-side application. The hooks are only created in
 * dispatchAttachBaseContext, so that must run before any other dispatch. Every dispatch checks
 * each hook for null and calls the CP hook before the SDK hook.
 */
package com.tellelix.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tellelix.MidApplication.IMidApplication;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigManager;
import com.tellelix.log.MidLog;

public class AppLifeCycleDispatcher {
    private static IMidApplication cpApplication;
    private static IMidApplication sdkApplication;

    private static IMidApplication createApplication(String className) {
        IMidApplication application = null;
        try {
            Class<?> clz = Class.forName(className);
            application = (IMidApplication) clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return application;
    }

    public static void dispatchLowMemory() {
        if (cpApplication != null) {
            cpApplication.onMidLowMemory();
        }
        if (sdkApplication != null) {
            sdkApplication.onMidLowMemory();
        }
    }

    public static void dispatchTrimMemory(int level){
        if (cpApplication != null) {
            cpApplication.onMidTrimMemory(level);
        }
        if (sdkApplication != null) {
            sdkApplication.onMidTrimMemory(level);
        }
    }

    public static void dispatchCreate(Application application) {
        // Log, cache and configuration are set up before the hooks' onMidCreate runs, so the hooks
        // can use them.
        initSdks(application);
        //调用创建入口
        if (cpApplication != null) {
            cpApplication.onMidCreate(application);
        }
        if (sdkApplication != null) {
            sdkApplication.onMidCreate(application);
        }
    }

    public static void dispatchAttachBaseContext(Context context) {
        // A repeated call replaces both hooks with fresh instances.
        cpApplication = createApplication("com.tellelix.CpApplication");
        //调用上下文入口
        if (cpApplication != null) {
            cpApplication.onMidAttachBaseContext(context);
        }

        // The SDK hook prefers com.tellelix.SdkApplication and falls back to
        // com.tellelix.sdk.MidSdkApplication.
        sdkApplication = createApplication("com.tellelix.SdkApplication");
        if (sdkApplication == null) {
            sdkApplication = createApplication("com.tellelix.sdk.MidSdkApplication");
        }
        //调用上下文入口
        if (sdkApplication != null) {
            sdkApplication.onMidAttachBaseContext(context);
        }
    }

    public static void dispatchConfigurationChanged(Configuration newConfig) {
        if (cpApplication != null) {
            cpApplication.onMidConfigurationChanged(newConfig);
        }
        if (sdkApplication != null) {
            sdkApplication.onMidConfigurationChanged(newConfig);
        }
    }

    public static void dispatchTerminate(){
        if (cpApplication != null) {
            cpApplication.onMidTerminate();
        }
        if (sdkApplication != null) {
            sdkApplication.onMidTerminate();
        }
    }

    /**
     * Logging is initialised first, then the cache, then ConfigManager reads metadata, device info
     * and ms config.
     */
    private static void initSdks(Context app) {
        //初始化日志信息
        MidLog.init(app);
        //初始化缓存
        MidCache.init(app);

        ConfigManager configManager = ConfigManager.getInstance();
        configManager.initMetaData(app);
        configManager.initDeviceInfo(app);
        configManager.initMsConfig(app);
    }
}
