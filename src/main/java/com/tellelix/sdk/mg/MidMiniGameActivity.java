/*
 * Full-screen activity that shows the configured mini-game URL in a web view and closes when the
 * page asks it to. start launches it only when miniGamesUrl is non-empty. onCreate sets immersive
 * window flags, builds the web view sized to the whole physical display, then loads that URL. The
 * web view routes scheme calls to onResult, and activity results are passed back into the web
 * view.
 */
package com.tellelix.sdk.mg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.tellelix.api.ConfigApi;
import com.tellelix.mwv.IMidJSSchemeCallback;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;

public class MidMiniGameActivity extends Activity implements IMidJSSchemeCallback {
    private IMidWebView webView;

    private void initWebView() {
        this.webView = new MidWebView(this);
        // Registers this activity as the handler for the xingqiwan scheme, so onResult receives
        // those calls.
        this.webView.setJavascriptInterfaceScheme("xingqiwan", this);

        Point screenSize = getScreenSize();
        webView.setWebViewRect(0, 0, screenSize.x, screenSize.y);
    }

    public static void start(Activity activity) {
        // Returns without starting anything when no mini-game URL is configured, since onCreate
        // would otherwise load an empty URL.
        if (TextUtils.isEmpty(ConfigApi.getMidConfig().miniGamesUrl)) {
            return;
        }
        activity.startActivity(new Intent(activity, MidMiniGameActivity.class));
    }

    private Display getWindowDisplay() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    private Point getScreenSize() {
        Display display = getWindowDisplay();
        Point point = new Point();
        // getRealSize gives the full display including system bar areas, which matches the
        // immersive layout set in onCreate.
        display.getRealSize(point);
        return point;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check skips forwarding when no web view has been built yet; otherwise the web
        // view sees the result before the superclass does.
        if (null != webView) {
            webView.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //沉浸式显示，隐藏导航栏
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // From API 28 the layout also extends into display cutouts along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        getWindow().setAttributes(params);
        initWebView();
        webView.loadUrl(ConfigApi.getMidConfig().miniGamesUrl);
    }

    @Override
    public boolean onResult(String result) {
        // A URI whose host is anything but minigame.close returns false and is left unhandled;
        // minigame.close finishes the activity and returns true.
        Uri uri = Uri.parse(result);
        String host = uri.getHost();
        if ("minigame.close".equals(host)) {
            finish();
            return true;
        }

        return false;
    }
}
