/*
 * Shows an optional full-screen splash video over an activity and tells the subclass when it is
 * over. show reads a switch and a raw video resource from manifest meta-data. If both are present,
 * a VideoView inside a RelativeLayout is laid over the content and sized to cover the screen. When
 * playback ends, the layout is removed if the subclass asks for it, isExit becomes true and onEnd
 * follows after 500 ms; otherwise isExit is set and onEnd runs at once.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tellelix.MidSdk;

import java.io.IOException;

public abstract class QiQuSplash {

    /**
     * Stays false unless meta-data game.splash.switch is present and true.
     */
    private boolean splashSwitch = false;
    /**
     * getIdentifier returns 0 when the resource is missing, and show treats 0 as no video.
     */
    private int splashVideoId;
    private RelativeLayout relativeLayout;
    /**
     * isExit is set before end() so that isExit() already reports true during the 500 ms wait.
     */
    private final MediaPlayer.OnCompletionListener splashVideoViewCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d("MS.splash", "close splash");
            if (isRemoveSplashView()) {
                ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
            }
            isExit = true;
            end();
        }
    };
    private boolean isExit = false;

    /**
     * The video loads from an android.resource URI built from the package name and resource id.
     * setZOrderOnTop puts its surface above the window. setSplashRect resizes the container only
     * after it has been added to the activity.
     */
    private void createSplash(Activity activity) {
        relativeLayout = new RelativeLayout(activity);
        VideoView videoView = new VideoView(activity);

        MediaController controller = new MediaController(activity);
        //隐藏控制条
        controller.setVisibility(View.GONE);
        videoView.setMediaController(controller);

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 设置VideoView铺满父布局
        videoView.setLayoutParams(lps);

        //设置videoView获取焦点
        videoView.requestFocus();

        Uri videoUri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + this.splashVideoId);

        videoView.setVideoURI(videoUri);

        videoView.setZOrderOnTop(true);
        relativeLayout.addView(videoView);
        relativeLayout.setGravity(Gravity.CENTER);
        activity.addContentView(relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        setSplashRect(activity, videoUri);

        videoView.setOnCompletionListener(this.splashVideoViewCompletion);
        videoView.start();
    }

    /**
     * The Handler is bound to the calling thread's looper, which delays onEnd by 500 ms.
     */
    private void end() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                onEnd();
            }
        }, 500);
    }

    /**
     * The qc-bilibili platform uses a different video resource name. Any exception is logged and
     * leaves the defaults in place, so the splash stays off.
     */
    private void getSetting(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            if (metaData.containsKey("game.splash.switch")) {
                this.splashSwitch = metaData.getBoolean("game.splash.switch");
            }

            if ("qc-bilibili".equals(MidSdk.Game.getPlatformId())) {
                this.splashVideoId = context.getResources().getIdentifier("mid_splash_video_bilibili", "raw", context.getPackageName());
            } else {
                this.splashVideoId = context.getResources().getIdentifier("mid_splash_video", "raw", context.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MS.splash", e.toString());
        }
    }

    /**
     * Scales the container by the larger of the width and height ratios and centres it, so the
     * overflow gets a negative margin. For a 1080x2400 screen and a 1920x1080 video, wp is 0.5625
     * and hp is about 2.222. That gives rh 2400, rw 4267 and rl (1080-4267)/2 = -1593.
     */
    private void setSplashRect(Activity activity, Uri videoUri) {
        if (this.relativeLayout == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int sw = displayMetrics.widthPixels;
        int sh = displayMetrics.heightPixels;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(activity, videoUri);
        String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int vw = Integer.parseInt(width);
        int vh = Integer.parseInt(height);
        float wp = sw * 1.0f / vw;
        float hp = sh * 1.0f / vh;
        int rl, rt, rh, rw;
        // 按较大的缩放比铺满屏幕并居中
        if (wp > hp) {
            rw = sw;
            rh = Math.round(vh * wp);
            rl = 0;
            rt = (sh - rh) / 2;
        } else {
            rh = sh;
            rw = Math.round(vw * hp);
            rl = (sw - rw) / 2;
            rt = 0;
        }

        Log.d("MS.splash", "sw:" + sw + ",sh:" + sh + ",vw:" + vw + ",vh:" + vh + ",wp:" + wp + ",hp:" + hp + ",rl:" + rl + ",rt:" + rt + ",rw:" + rw + ",rh:" + rh);

        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lps.leftMargin = rl;
        lps.topMargin = rt;

        lps.width = rw;
        lps.height = rh;

        // Top-left gravity makes the margins count from the top-left corner.
        lps.gravity = Gravity.LEFT | Gravity.TOP;

        this.relativeLayout.setLayoutParams(lps);
    }

    abstract boolean isRemoveSplashView();

    abstract void onEnd();

    /**
     * Entry point; settings are re-read on every call.
     */
    void show(Activity activity) {
        getSetting(activity);
        if (splashSwitch && splashVideoId > 0) {
            isExit = false;
            createSplash(activity);
        } else {
            isExit = true;
            onEnd();
        }
    }

    /**
     * Reports whether the splash has finished playing or was skipped.
     */
    boolean isExit() {
        return isExit;
    }
}
