/*
 * Keeps anti-addiction state in static fields: the auth config, real-name info and token, mode,
 * timeout, listener, and current activity. Set the config and the real-name info before init. init
 * starts GameTimeManager reporting only when both are present and the report interval is nonzero,
 * and setup stops that reporting.
 */
package com.tormerel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class JtlySdk 
{
	/**
	 * A lazy singleton; the instance has no state of its own, since every field it sets is static.
	 */
	public static synchronized JtlySdk getInstance()
    {
        if (instance == null) {
            instance = new JtlySdk();
        }
        return instance;
    }
    
    public static String getSdkVersion(){return "";}
    
    public static String packageName;
    
    public static final int MODE_INIT = 1;
    public static final int MODE_LOGIN = 2;
    public static final int MODE_PAY = 3;
    public static int mode = MODE_INIT;
    public static int timeout = 0;
    
    public void init(Activity act) 
    {
    	activity = act;
		packageName = act.getPackageName();
    	// If either value is still null, nothing starts. init must be called again after both are
    	// set for reporting to begin.
    	if(authConfig != null && realNameInfo != null)
    	{
			if (authConfig.gameTimeReportInterval == 0)
				return;
			GameTimeManager.getInstance().start(act, authConfig.gameTimeReportInterval);
    	}
    }
    
	/**
	 * Does no setup work; it only stops the game-time reporting that init started.
	 */
	public void setup(Context context)
	{
		GameTimeManager.getInstance().stop(context);
	}

    public void setListener(Listener l)
    {
    	listener = l;
    }

    public static JtlySdk instance;
    public static Activity activity;
    public static Listener listener;
    public static AddictionConfig authConfig;
    public static RealNameInfo realNameInfo;
    public static String realNameToken;
    
    /**
     * 设置防沉迷配置
     * @param config
     * config.gameTimeReportInterval 上报间隔，为0时不上报
     * @param mode 防沉迷方式
     * @param timeout 倒计时时间
     */
    public void setAuthConfig(AddictionConfig config, int mode, int timeout)
    {
    	authConfig = config;
    	JtlySdk.mode = mode;
    	JtlySdk.timeout = timeout;
    }
    
    public void setRealNameInfo(RealNameInfo realNameInfo)
    {
    	// Calling toString on a null argument throws, so a null never reaches the field.
    	Log.i( "updateRealNameInfo", realNameInfo
                        .toString() );
    	JtlySdk.realNameInfo = realNameInfo;
    }
    
    public void setRealName(String token,RealNameInfo info)
    {
    	// info must be non-null for the same reason, and the token is stored only after this log
    	// call succeeds.
    	Log.i( "updateRealNameInfo", info.toString() );
    	realNameToken = token;
    	realNameInfo = info;
    }
    
    
}
