/*
 * Shared static state for the api layer: the channel implementation, the event api, the request
 * factory and the game's IMidHandler, which subclasses such as ConfigApi reach by inheritance.
 * init loads a channel by reflection, wires the init, logout and exit result handlers plus login,
 * pay and real-name handlers into it, and lets the channel intercept. If it does not intercept,
 * _init sets up events and device identifiers before calling the channel's own init. Channel
 * results come back through the three handler fields, which update state and call the stored
 * IMidHandler.
 */
package com.tellelix.api;

import android.content.Context;
import android.view.ViewGroup;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.IMidEventApi;
import com.tellelix.common.IMidHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;
import com.tellelix.request.MidRequestFactoryBase;
import com.tellelix.request.RequestFactoryProducer;

public abstract class ApiManager {
    private final static String REQUEST_FACTORY_PKG_TAG = "com.tellelix.request.factory";
    /**
     * midApi caches the built-in MidSdkApi instance, while api holds the channel found by getApi;
     * the two can be the same object.
     */
    private static MidBaseChannelApi midApi;
    private static MidBaseChannelApi api;
    private static IMidEventApi eventApi;
    private static IMidHandler handler;

    private static MidRequestFactoryBase requestFactory;
    private static boolean isInit;

    private static final IMidApiHandler<MidResult> initHandler = new IMidApiHandler<MidResult>(){
        @Override
        public void onResult(MidResult param) {
            // isInit becomes true only when ret is 0, but activation and the game's onInit run for
            // any result.
            if (param.ret == 0) {
                isInit = true;
            }
            //调用SDK激活步骤
            ActivationApi.startActivation();
            getHandler().onInit(param);
        }
    };

    private static final IMidApiHandler<MidResult> logoutHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult param) {
            // A non-zero logout result is dropped: the freeze timer keeps running and the game is
            // not told.
            if (param.ret == 0) {
                AccountFreezeHandler.cancelTimer();
                getHandler().onLogout(param);
            }
        }
    };

    private static final IMidApiHandler<MidResult> exitHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) {
                MidLog.d("exit: exitHandler");
                // A successful exit is swallowed when the channel confirms the exit itself;
                // otherwise, including every failure, the game gets onExit.
                if (getApi().onConfirmExit()) {
                    return;
                }
            }
            getHandler().onExit(result);
        }
    };


    private static void _init(Context app) {
        //初始化事件系统
        getEventApi().init(app);

        // 初始化设备标识等参数
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.initOaid(app);
        configManager.initAndroidId(app);
        configManager.initIdfa(app);
        configManager.initUdid();
        configManager.initMac(app);
        configManager.initCarrier(app);

        //设置归因步骤
        ActivationApi.sendCloudStep(0);

        api.init(app);
    }

    /**
     * 创建MidWebView
     *
     * @param param 容器类
     * @return WebView容器
     */
    public static IMidWebView createWebView(ViewGroup param) {
        return new MidWebView(param);
    }

    public static IMidWebView createWebView(Context param){
        return new MidWebView(param);
    }


    public static synchronized MidBaseChannelApi getApi() {
        // The cached flag is checked on every call, and when it is true the built-in
        // implementation wins over any channel.
        if (MidCache.getSharedBoolean("mid.is.myself")) {
            return getMidApi();
        }
        if (api == null) {
            // Prefers com.tellelix.MidChannelApi and falls back to the built-in class. If neither
            // loads, api stays null and the lookup is retried on the next call.
            api = getMidChannelApi("com.tellelix.MidChannelApi");
            if (api == null) {
                api = getMidChannelApi("com.tellelix.sdk.MidSdkApi");
            }
        }
        return api;
    }

    public static IMidEventApi getEventApi() {
        if (eventApi == null) {
            eventApi = new EventApiDelegate();
        }
        return eventApi;
    }

    static MidRequestFactoryBase getFactory() {
        if (requestFactory == null) {
            requestFactory = RequestFactoryProducer.getFactory(REQUEST_FACTORY_PKG_TAG);
        }
        return requestFactory;
    }

    public static IMidHandler getHandler() {
        return handler;
    }

    public static MidBaseChannelApi getMidApi() {
        if (midApi != null) {
            return midApi;
        }
        // With no channel yet, the built-in class is loaded and stored as both api and midApi.
        if (api == null) {
            api = getMidChannelApi("com.tellelix.sdk.MidSdkApi");
            midApi = api;
            return api;
        }
        if ("com.tellelix.sdk.MidSdkApi".equals(api.getClass().getName())) {
            midApi = api;
            return midApi;
        }
        // api is a different channel, so a separate built-in instance is loaded. When the config
        // has a context, it is initialised and given the shared handlers; if it can't be loaded,
        // the existing channel is used instead.
        midApi = getMidChannelApi("com.tellelix.sdk.MidSdkApi");
        if (midApi != null) {
            MidConfig midConfig = ConfigApi.getMidConfig();
            if (midConfig != null) {
                Context context = midConfig.context;
                if (context != null) {
                    midApi._init(context);
                    initHandler(midApi);
                }
            }
        } else {
            midApi = api;
        }
        return midApi;
    }

    private static MidBaseChannelApi getMidChannelApi(String className) {
        Class<?> clz = null;
        MidBaseChannelApi midApi = null;
        try {
            clz = Class.forName(className);
            // Needs an accessible no-arg constructor. A class that is not a MidBaseChannelApi
            // throws ClassCastException, which is not caught here.
            midApi = (MidBaseChannelApi) clz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e){
            MidLog.d("Didn't find class \"" + className + "\"");
        }
        return  midApi;
    }

    public static void init(Context app, IMidHandler mid) {
        if (getApi() == null) {
            MidResult result = new MidResult();
            result.ret = -1;
            result.msg = "Didn't find channel api";
            mid.onInit(result);
            return;
        }
        // The handler is stored only once a channel exists; the failure path above reports to mid
        // directly.
        handler = mid;
        initHandler(api);
        // When the channel returns true, _init is skipped; onInit(Context) below lets
        // initialisation be resumed later.
        if (getApi().onInterceptInit(app, mid)) {
            //渠道拦截了初始化，不再继续
            return;
        }
        _init(app);
    }

    private static void initHandler(MidBaseChannelApi api){
        MidLog.d("api init handler");
        // The same static handlers are set on every channel wired here, so all channels report to
        // the one stored IMidHandler.
        api.setInitApiHandler(initHandler);
        api.setLogoutApiHandler(logoutHandler);
        api.setExitApiHandler(exitHandler);
        LoginApi.registerLoginHandler(api);
        PayApi.registerPayHandler(api);
        RealNameApi.registerRealNameHandler(api);

    }

    public static boolean isIsInit() {
        return isInit;
    }

    public static void onInit(Context app) {
        _init(app);
    }
}
