/*
 * Shows a splash screen in full-screen mode and, when it ends, moves on to QiQuActivity through a
 * gate chosen by the SDK's platform id. One id goes straight through. Some ids register a
 * privacy-check callback and then evaluate it. All other ids show a protocol dialog, and agreeing
 * to it may first request permissions, at most once every two days. mContext is assigned before
 * the splash is shown because every route builds its Intent from it. Permission results reach the
 * activity and are forwarded to the helper stored by requestPermission.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tellelix.MidSdk;
import com.tellelix.common.MidCache;
import com.tellelix.protocol.DefaultMidProtocol;
import com.tellelix.protocol.IMidProtocol;
import com.tellelix.protocol.IMidProtocolCallback;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 开屏
 */
public class QiQuSplashActivity extends Activity {

    private Context mContext;

    /**
     * Anonymous splash whose onEnd chooses the next step; as an inner instance it can reach the
     * activity's mContext, startActivity and finish.
     */
    private final QiQuSplash mSplash = new QiQuSplash() {

        @Override
        void onEnd() {
            String pid = MidSdk.Game.getPlatformId();

            /*******在这里根据pid做不同处理*******/
            if ("zsy".equals(pid)) {
                Intent startActivity = new Intent(mContext, QiQuActivity.class);
                startActivity(startActivity);
                finish();
            } else if ("QC".equals(pid) || "QC79".equals(pid)) {
                // The callback is registered before eval runs, so it is in place whenever the
                // check reports its result; it opens the game and closes the splash.
                MidSdk.addEval("ms.eval.qc.check.privacy", result -> {
                    Intent startActivity = new Intent(mContext, QiQuActivity.class);
                    startActivity(startActivity);
                    finish();
                });
                Map<String, Object> evals = new HashMap<>();
                evals.put("activity", QiQuSplashActivity.this);
                // Without a channel that answers the check, the game starts at once.
                if (!MidSdk.eval("ms.eval.qc.check.privacy", evals)) {
                    startActivity(new Intent(mContext, QiQuActivity.class));
                    finish();
                }
            } else if ("qc-bilibili".equals(pid)) {
                // Same flow as the branch above, under its own eval key.
                MidSdk.addEval("ms.eval.qc-bilibili.check.privacy", result -> {
                    Intent startActivity = new Intent(mContext, QiQuActivity.class);
                    startActivity(startActivity);
                    finish();
                });
                Map<String, Object> evals = new HashMap<>();
                evals.put("activity", QiQuSplashActivity.this);
                if (!MidSdk.eval("ms.eval.qc-bilibili.check.privacy", evals)) {
                    startActivity(new Intent(mContext, QiQuActivity.class));
                    finish();
                }
            } else {
                // When the protocol URL is present, a timestamp query is appended, so a URL u
                // becomes u?t=<current millis>, giving each read a distinct URL.
                String url = MidSdk.Config.customConfigReader().readMS("ms.protocol.url");
                boolean isEmpty = TextUtils.isEmpty(url);
                if (!isEmpty) url = url + "?t=" + System.currentTimeMillis();
                IMidProtocol mProtocol;
                // An empty URL selects DefaultMidProtocol and otherwise the SDK builds one; either
                // way setProtocolUrl receives the URL, which may be empty or null.
                if (isEmpty) {
                    mProtocol = new DefaultMidProtocol();
                } else {
                    mProtocol = MidSdk.Protocol.create(mContext);
                }
                mProtocol.setProtocolUrl(url);

                IMidProtocolCallback mCallback = new IMidProtocolCallback() {
                    @Override
                    public void onAgree() {
                        // The interval is 2*24*60*60*1000 = 172,800,000 ms, which fits in an int;
                        // agreeing within that time of the last stored request goes straight to
                        // the game.
                        long timestamp = MidCache.getSharedLong("request_time");
                        long currentTime = System.currentTimeMillis();
                        //过两天询问一次
                        if (currentTime - timestamp > 2 * 24 * 60 * 60 * 1000) {
                            requestPermission();
                            // The time is stored when the request starts, not when it ends, so an
                            // interrupted request still counts for the next two days.
                            timestamp = currentTime;
                            MidCache.putSharedLong("request_time", timestamp);
                        } else {
                            Intent startActivity = new Intent(mContext, QiQuActivity.class);
                            startActivity(startActivity);
                            finish();
                        }
                    }

                    @Override
                    public void onDisagree() {
                        System.exit(0);
                        finish();
                    }
                };
                mProtocol.setCallback(mCallback);
                // Called only after setCallback, so the agree or disagree answer has a callback to
                // reach.
                mProtocol.hasAgreeProtocol(mContext);
            }

        }

        // Returns false for every channel, so the splash view is kept.
        @Override
        boolean isRemoveSplashView() {
            /*********在这里根据渠道条件判断是否删除开屏*********/
            return false;
        }
    };


    /**
     * Kept in a field so onRequestPermissionsResult can forward results to it; it is null until
     * requestPermission first runs.
     */
    private QiQuRequestPermission mRequestPermission;

    /**
     * 请求权限
     */
    private void requestPermission() {
        // Each call replaces the helper. Whatever grantResult is, the handler starts the game and
        // finishes the splash.
        mRequestPermission = new QiQuRequestPermission(this);
        mRequestPermission.requestPermission(new QiQuRequestPermission.RequestPermissionHandler() {
            @Override
            public void onResult(int grantResult) {
                Intent startActivity = new Intent(mContext, QiQuActivity.class);
                startActivity(startActivity);
                finish();
            }
        });
    }


    /**
     * 开启全面屏模式（刘海屏）
     */
    private void fullScreen() {
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The attributes are written back, and the decor flags set, only on API 28 and
                // above.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                // The decor view also gets the layout-fullscreen and layout-stable flags, so
                // content is laid out behind the system bars and around the cutout.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fullScreen();

        mContext = this;
        mSplash.show(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that arrive before requestPermission has run are ignored.
        if (mRequestPermission != null) {
            mRequestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Compares the MD5 of the first signing certificate, in uppercase hex, with the app_md5 string
     * resource. Any exception, such as an empty signature array, yields false.
     */
    private boolean checkSignature() {
        try {
            boolean r = false;
            String n = getString(R.string.app_md5);
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            String md5 = getMD5String(signs[0].toByteArray());
            if (md5.equals(n)) {
                r = true;
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns each digest byte into two uppercase hex digits, high nibble first. Masking with 0xf
     * removes sign extension: byte 0xF0 (-16) gives (-16 >>> 4) & 0xf = 15 and -16 & 0xf = 0, so
     * "F0". An MD5 digest gives 32 characters, and "" is returned if MD5 is unavailable.
     */
    private String getMD5String(byte[] bytes) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            int n = digest.length;
            char[] hex = new char[n * 2];
            int k = 0;
            for (byte b : digest) {
                hex[k++] = hexDigits[b >>> 4 & 0xf];
                hex[k++] = hexDigits[b & 0xf];
            }
            return new String(hex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
