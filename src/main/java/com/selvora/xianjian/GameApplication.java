/*
 * Passes every Application lifecycle callback to MidSdk.Application after the superclass call.
 * onCreate also gives each process its own WebView data, initializes the SDK, and then calls an
 * optional library's setAuth with false through reflection.
 */
package com.selvora.xianjian;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import com.tellelix.MidSdk;

import java.lang.reflect.Method;

public class GameApplication extends Application {
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		MidSdk.Application.attachBaseContext(context);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		MidSdk.Application.onConfigurationChanged(configuration);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// From Android P on, each non-main process gets its own WebView data directory
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = getProcessName();
			// The main process is named after the package, so it keeps the default directory.
			if (!getPackageName().equals(processName)) {
				WebView.setDataDirectorySuffix(processName);
			}
		}
		// Comes after the suffix, which must be set before the process first uses WebView.
		MidSdk.Application.onCreate(this);
		try {
			// The class is looked up by name, so if the library is missing the exception is only
			// logged.
			Class<?> jcCls = Class.forName("cn.jiguang.api.utils.JCollectionAuth");
			Method setAuth = jcCls.getMethod("setAuth", Context.class, boolean.class);
			setAuth.invoke(jcCls,getApplicationContext(),false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		MidSdk.Application.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		MidSdk.Application.onTerminate();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		MidSdk.Application.onTrimMemory(level);
	}
}
