package com.tellelix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 宿主 Application 的各个回调经 MidSdk.Application 转发给实现 IMidApplication 的钩子类
 */
public final class MidApplication {

    public interface IMidApplication {
        void onMidAttachBaseContext(Context base);

        void onMidCreate(Application application);

        void onMidLowMemory();

        void onMidTrimMemory(int level);

        void onMidConfigurationChanged(Configuration newConfig);

        void onMidTerminate();
    }
}
