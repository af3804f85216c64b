/*
 * Hosts the Unity player full screen and acts as a string-keyed bridge from the game to Java
 * handlers. In onCreate, initBridge scans the public methods of MidUnityJavaBridge for
 * MidInvokeEval annotations and files each one into evalMethod or invokeMethod under its method
 * key. Later, eval and invoke look up a type in one of those maps, and toBridge calls the handler
 * with the activity and/or the jstr string, as the handler's flags require. Lifecycle, input,
 * permission and activity-result callbacks are passed on to the UnityPlayer and the SDK managers,
 * and a wake lock is held from onResume to onPause.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldanex.rtc.MidRTC;
import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.crop.MidProfilePhoto;
import com.selvora.xianjian.annotation.MidInvokeEval;
import com.selvora.xianjian.annotation.MidMethod;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class QiQuActivity extends Activity implements IUnityPlayerLifecycleEvents {
    /**
     * Handlers whose return value is thrown away, keyed by the annotation's method() value. Only
     * initBridge fills this map. If two methods share a key, the later put wins, and because
     * getMethods returns methods in no fixed order, which one wins is not defined.
     */
    private final Map<String, MidMethod> invokeMethod = new HashMap<>();
    /**
     * Handlers whose result eval returns to the caller; it is filled and keyed the same way as
     * invokeMethod.
     */
    private final Map<String, MidMethod> evalMethod = new HashMap<>();
    /**
     * Created on first acquire and then reused for the life of the activity.
     */
    private PowerManager.WakeLock mWakeLock = null;

    protected UnityPlayer mUnityPlayer;

    /**
     * Wake locks are reference-counted by default, so each acquire here is matched by the release
     * in onPause; onResume and onPause keep the pair balanced.
     */
    private void acquireWakeLock() {
        if(mWakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen on at full brightness, and ACQUIRE_CAUSES_WAKEUP
            // turns the screen on when the lock is taken.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "xj:wakelock");
        }
        mWakeLock.acquire();
    }

    /**
     * On Android P and later, content extends into the short-edge display cutout and navigation is
     * hidden in sticky immersive mode. From Lollipop up to P, content is drawn under a transparent
     * status bar instead.
     */
    private void fullScreen() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParam = window.getAttributes();
            windowParam.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //刘海完全填充
                windowParam.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//刘海完全填充
                // Applies the cutout mode and the flags set on windowParam before the decor view
                // flags are set.
                window.setAttributes(windowParam);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                // 将非核心的内容区域展现到刘海里
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            else {
                // Any exception from styling the window is printed and swallowed, so onCreate
                // still goes on to build the player.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                        // ORs onto the decor view's current flags so that flags already set are
                        // kept.
                        final int uiFlags = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        window.getDecorView().setSystemUiVisibility(uiFlags);
                        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns the args array into exactly two elements. For example, {"login"} becomes {"login",
     * ""}, {"a", "b", "c"} becomes {"a", "b"} (the extra is dropped), and null or an empty array
     * becomes null, which callers treat as "do nothing".
     */
    private static String[] getParams(String[] args) {
        if (args == null) {
            return null;
        }
        final int paramsSize = args.length;
        if (paramsSize <= 0) {
            return null;
        }
        if (paramsSize > 1) {
            return new String[]{args[0], args[1]};
        }
        return new String[]{args[0], ""};
    }

    /**
     * Every handler runs on one shared bridge instance built around the QiQuGameAgent singleton.
     * getMethods also returns inherited public methods, so annotated superclass methods are
     * registered too.
     */
    private void initBridge() {
        MidUnityJavaBridge bridge = new MidUnityJavaBridge(QiQuGameAgent.getInstance());

        for (Method method : MidUnityJavaBridge.class.getMethods()) {
            if (method.isAnnotationPresent(MidInvokeEval.class)) {
                MidInvokeEval midInvokeEval = method.getAnnotation(MidInvokeEval.class);
                MidMethod midMethod = new MidMethod()
                        .setObj(bridge)
                        .setMethod(method)
                        .setContext(midInvokeEval.context())
                        .setJstr(midInvokeEval.jstr());
                // The annotation's eval flag decides whether the handler returns a value through
                // eval or runs through invoke.
                if (midInvokeEval.eval()) {
                    evalMethod.put(midInvokeEval.method(), midMethod);
                }
                else {
                    invokeMethod.put(midInvokeEval.method(), midMethod);
                }
            }
        }
    }

    /**
     * The "unity" intent extra goes through updateUnityCommandLineArguments and is written back
     * before the player is built, so the intent holds the adjusted value at that point.
     */
    private void initUnity() {
        // Setup activity layout
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        // Gives the player focus so key events reach it.
        mUnityPlayer.requestFocus();
    }

    private void onCreateInit() {
        QiQuGameAgent.getInstance().onCreate(this);
        QiQuSdkManager.getInstance().init(this);
        QiQuGameAgent.createWebView(this);
    }

    /**
     * Does nothing if onResume never created the lock.
     */
    private void releaseWakeLock() {
        if(mWakeLock != null)
            mWakeLock.release();
    }

    /**
     * An unknown type returns null without calling anything. Arguments are built from the
     * handler's flags and passed by position, so a handler marked with both context and jstr gets
     * (activity, jstr) in that order. A key that maps to null also yields null.
     */
    private Object toBridge(String type, String jstr, Map<String, MidMethod> method) {
        if (method.containsKey(type)) {
            Object result = null;
            MidMethod midMethod = method.get(type);
            if (midMethod != null) {
                Object[] params = null;
                if (midMethod.isContext && midMethod.isJstr) {
                    params = new Object[] { this, jstr };
                }
                else if (midMethod.isContext) {
                    params = new Object[] { this };
                }
                else if (midMethod.isJstr) {
                    params = new Object[] { jstr };
                }
                else {
                    params = new Object[]{};
                }
                result = midMethod.invoke(params);
            }
            return result;
        }
        return null;
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events (repeated keys or a character string) go straight to the
        // player. All other events take normal dispatch, which ends in onKeyDown and onKeyUp, and
        // those also forward to the player.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Any result that is not a String, null included, becomes "", so the caller never gets null.
     */
    public String eval(String type, String jstr) {
        Log.d("MS.eval", "eval: type->" + type + ",jstr->" + jstr);
        Object result = toBridge(type, jstr, evalMethod);
        if (result instanceof String) {
            String str = (String) result;
            Log.d("MS.eval", "eval: type->" + type + ",return str->" + str);
            return str;
        }
        Log.d("MS.eval", "eval: type->" + type + ",return str->");
        return "";
    }

    /**
     * For example, {"getInfo"} calls eval("getInfo", ""), and null or an empty array returns ""
     * with no lookup.
     */
    public String eval(String[] args) {
        final String[] params = getParams(args);
        if (params != null) {
            return eval(params[0], params[1]);
        }
        return "";
    }

    @Override
    public void finish() {
        // The SDK manager is told before the activity actually finishes.
        QiQuSdkManager.getInstance().finish();
        super.finish();
    }

    /**
     * Any result is discarded. An unknown type is only logged.
     */
    public void invoke(String type, String jstr) {
        Log.d("MS.invoke", "invoke: type->" + type + ",jstr->" + jstr);
        toBridge(type, jstr, invokeMethod);
    }

    /**
     * Uses the same normalization as eval(String[]); null or empty args do nothing.
     */
    public void invoke(String[] args) throws NoSuchMethodException {
        final String[] params = getParams(args);
        if (params != null) {
            invoke(params[0], params[1]);
        }
    }

    // Called when an activity you launched exits, giving you the requestCode you started it with,
    // the resultCode it returned, and any additional data from it.
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to all three receivers in turn, whatever its request code.
        MidCloudObjectStorage.getInstances().onActivityResult(requestCode, resultCode, data);
        MidProfilePhoto.getInstance().onActivityResult(requestCode, resultCode, data);
        QiQuSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        QiQuSdkManager.getInstance().onAttachedToWindow();
    }

    @Override public void onBackPressed()
    {
        super.onBackPressed();
        QiQuSdkManager.getInstance().onBackPressed();
    }

    // Notify Unity of the configuration change.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        // The SDK sees the new configuration before the superclass and the player.
        QiQuSdkManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Setup activity layout
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Fills the handler maps before super.onCreate and before the player exists, so no bridge
        // call can arrive while the maps are still empty.
        initBridge();
        // Window features must be requested before any content is set, which is why this comes
        // before initUnity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        fullScreen();
        QiQuGameAgent.registerBatteryLevelReceiver(this);
        QiQuSdkManager.getInstance().onCreate(this, savedInstanceState);
        // The player is created and set as content before the agent and the SDK manager are
        // initialised in onCreateInit.
        initUnity();
        onCreateInit();
    }

    @Override protected void onDestroy ()
    {
        QiQuGameAgent.unregisterBatteryLevelReceiver(this);
        // Audio recording and the RTC room are released before the player is destroyed.
        MidRecordAudio.getInstance().onDestroy();
        MidRTC.getInstance().leaveRoom();
        // The player is torn down before the superclass finishes destroying the activity.
        mUnityPlayer.destroy();
        super.onDestroy();
        
        // Only shut down the SDK when this activity is the root of its task
        if(!isTaskRoot())
            return;

        QiQuSdkManager.getInstance().onDestroy();
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.onGenericMotionEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override protected void onNewIntent(Intent intent)
    {
        // Replace the stored intent so later getIntent() calls see the newest one.
        setIntent(intent);
        // The player and the SDK manager both receive the new intent after it has become the
        // stored one.
        mUnityPlayer.newIntent(intent);
        QiQuSdkManager.getInstance().onNewIntent(intent);
    }

    @Override protected void onPause()
    {
        // Released before the superclass pause and the player pause, balancing acquireWakeLock in
        // onResume.
        releaseWakeLock();
        super.onPause();
        mUnityPlayer.onPause();
        QiQuSdkManager.getInstance().onPause();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MidCloudObjectStorage.getInstances().onRequestPermissionsResult(requestCode, permissions, grantResults);
        MidRTC.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        QiQuSdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override protected void onRestart()
    {
        super.onRestart();
        QiQuSdkManager.getInstance().onRestart();
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        QiQuSdkManager.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override protected void onResume()
    {
        // Acquired before the player resumes, so the screen stays on while the game runs.
        acquireWakeLock();
        super.onResume();
        mUnityPlayer.onResume();
        QiQuSdkManager.getInstance().onResume();
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        QiQuSdkManager.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.onStart();
        QiQuSdkManager.getInstance().onStart();
    }

    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.onStop();
        QiQuSdkManager.getInstance().onStop();
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.onTouchEvent(event);
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL forwards low memory to the player; every other level
        // is only passed to the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    // When Unity player unloaded move task to background
    @Override public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    /**
     * Left empty, so a player quit triggers no action here.
     */
    @Override public void onUnityPlayerQuitted() {
    }

     // Lets subclasses adjust the Unity command line arguments before the player starts
     protected String updateUnityCommandLineArguments(String cmdLine) {
        // By default the value is returned unchanged, null included.
        return cmdLine;
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes go to the player first and then to the SDK manager.
        mUnityPlayer.windowFocusChanged(hasFocus);
        QiQuSdkManager.getInstance().onWindowFocusChanged(hasFocus);
    }
}
