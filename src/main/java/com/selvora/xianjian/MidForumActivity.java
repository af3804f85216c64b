/*
 * Hosts a full-screen forum view supplied by MidSdk. onCreate sets the window to immersive mode,
 * creates a forum bound to this Activity and opens it for the "userId" extra. The forum's close
 * callback finishes the Activity, and onActivityResult passes results on to the forum.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.tellelix.MidSdk;
import com.tellelix.forum.IMidForum;

public class MidForumActivity extends Activity {


    private IMidForum forum;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The guard covers results that arrive while forum is still unset; the forum receives them
        // before super.
        if (forum != null) {
            forum.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.systemUiVisibility =
                // 隐藏导航栏，沉浸模式
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;

        // layoutInDisplayCutoutMode exists only from API 28, so the cutout layout is applied on
        // those devices only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        // Null when the Intent has no "userId" extra, and passed to open unchanged.
        String userId = getIntent().getStringExtra("userId");
        forum = MidSdk.Forum.create(this);
        forum.setFullScreen();
        forum.setCloseButton();
        // Closing the forum ends this Activity.
        forum.setCloseCallback(this::finish);
        forum.open(userId);
    }
}
