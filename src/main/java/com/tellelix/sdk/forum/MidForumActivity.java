/*
 * Shows a forum page full screen in a web view for the cached user, with a small close button over
 * its top-right corner. onCreate makes the window immersive and gets the ResourceManager that
 * setupViews needs for the icon. It then builds the views and loads a URL made from the launching
 * intent's extras. Activity results are passed on to the web view.
 */
package com.tellelix.sdk.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellelix.common.ResourceManager;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;

public class MidForumActivity extends Activity {
    /**
     * Holds the four extras, read once from the intent that MidForumImpl.openForumActivity builds;
     * the password there has already been passed through MidBaseRequest.md5.
     */
    private static class ForumArgs {
        private final String host;
        private final String key;
        private final String name;
        private final String password;


        ForumArgs(Intent intent) {
            this.host = intent.getStringExtra("host");
            this.key = intent.getStringExtra("key");
            this.name = intent.getStringExtra("name");
            this.password = intent.getStringExtra("password");
        }
    }

    /**
     * Adds 0.5 before the cast so the result rounds to nearest: at density 3.0, 20dp gives 60.5,
     * which becomes 60.
     */
    private int dpToPx(float dpValue) {
        return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
    }

    private IMidWebView webView;
    private ResourceManager helper;

    private void setupViews() {
        webView = new MidWebView(this);
        Point size = getRealScreenSize();
        int width = size.x;
        int height = size.y;
        webView.setWebViewRect(0, 0, width, height);
        ImageView close = new ImageView(this);
        close.setImageDrawable(helper.getDrawable("close.png"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(20), dpToPx(20));
        // Puts the 20dp icon 10dp in from the right edge: at width 1080 and density 3, leftMargin
        // is 1080 - 90 = 990, so the icon spans 990 to 1050.
        layoutParams.leftMargin = width - dpToPx(30);
        layoutParams.topMargin = dpToPx(10);
        webView.addView(close, layoutParams);
    }

    private Display getWindowDisplay() {
        return ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private Point getRealScreenSize() {
        Point point = new Point();
        // getRealSize gives the whole display, system bar areas included, which matches the
        // immersive full-screen window.
        getWindowDisplay().getRealSize(point);
        return point;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null)
            webView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // layoutInDisplayCutoutMode exists only from Android P; SHORT_EDGES lets the content
        // extend into a cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        helper = ResourceManager.getInstance(this);
        setupViews();
        ForumArgs args = new ForumArgs(getIntent());
        // Only name and password are URL-encoded; host and key go in as given, so host must end
        // where the query begins.
        String url = args.host + "?key=" + args.key + "&u=" + Uri.encode(args.name) + "&p=" + Uri.encode(args.password);
        webView.loadUrl(url);
    }
}
