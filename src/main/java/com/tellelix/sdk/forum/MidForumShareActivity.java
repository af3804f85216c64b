/*
 * Hosts a full-screen share page and returns its outcome as an activity result. onCreate reads the
 * image file named in the extras into Base64 text and loads the page from host, key and uid. When
 * the page finishes loading, onPageFinished hands that text to the page's parseGameShareImg
 * function. The page finishes the flow by opening a URL whose host is share.callback, which
 * onResult turns into finishWithResult. The close button also ends the flow, as a failed share.
 */
package com.tellelix.sdk.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellelix.common.ResourceManager;
import com.tellelix.mwv.IMidJSSchemeCallback;
import com.tellelix.mwv.IMidPageLoadCallback;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;

import java.io.FileInputStream;
import java.io.IOException;

public class MidForumShareActivity extends Activity implements IMidPageLoadCallback, IMidJSSchemeCallback {
    /**
     * Adds 0.5 before truncating so values round to nearest: 30dp at density 2.75 is 82.5, plus
     * 0.5 gives 83.
     */
    private int dpToPx(float dpValue) {
        return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
    }

    private IMidWebView webView;
    private ResourceManager helper;

    // Reads the whole file and returns its content Base64-encoded, or null on failure
    private String readFileAsBase64(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        FileInputStream inputStream = null;
        String result = null;
        try {
            inputStream = new FileInputStream(path);
            // The buffer is sized from available() and filled by one read call; an empty file
            // gives an empty Base64 string.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            result = Base64.encodeToString(bytes, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path; an error while closing is only printed and does
            // not change the returned value.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    private void setupViews() {
        webView = new MidWebView(this);
        webView.setPageLoadCallback(this);
        // Registers this activity to receive URLs of the "xingqiwanbbs" scheme through onResult.
        webView.setJavascriptInterfaceScheme("xingqiwanbbs", this);
        Point size = getRealScreenSize();
        int width = size.x;
        int height = size.y;
        webView.setWebViewRect(0, 0, width, height);
        ImageView close = new ImageView(this);
        close.setImageDrawable(helper.getDrawable("close.png"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing counts as a failed share, so MidForumImpl's callback gets false with
                // this fixed message.
                finishWithResult(false, "分享取消");
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(20), dpToPx(20));
        layoutParams.leftMargin = width - dpToPx(30);
        layoutParams.topMargin = dpToPx(10);
        webView.addView(close, layoutParams);
    }

    private void finishWithResult(boolean success, String msg) {
        Intent intent = new Intent();
        intent.putExtra("success", success);
        intent.putExtra("msg", msg);
        // 5257 is passed as the result code; MidForumImpl.onActivityResult checks only the request
        // code and reads the extras.
        setResult(5257, intent);
        finish();
    }

    private Display getWindowDisplay() {
        return ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private Point getRealScreenSize() {
        Point point = new Point();
        getWindowDisplay().getRealSize(point);
        return point;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null)
            webView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the Base64 content of the image, not a path; null if the file could not be read.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        helper = ResourceManager.getInstance(this);
        setupViews();
        Intent intent = getIntent();
        String host = intent.getStringExtra("host");
        String key = intent.getStringExtra("key");
        String uid = intent.getStringExtra("uid");
        // Read before the page starts loading, so the text is ready when onPageFinished runs.
        imagePath = readFileAsBase64(intent.getStringExtra("imagePath"));
        String url = host + "?key=" + key + "&uid=" + uid;
        webView.loadUrl(url);
    }

    @Override
    public void onOpenApp(boolean ret, String url) {

    }

    @Override
    public void onPageFinished(String url) {
        // Runs after every finished load, so a page that reloads or navigates receives the image
        // again.
        webView.loadUrl(String.format("javascript:parseGameShareImg('%s')", imagePath));
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public boolean onResult(String url) {
        Uri uri = Uri.parse(url);
        // Only the share.callback host is handled; any other URL returns false and is not consumed
        // here.
        if ("share.callback".equals(uri.getHost())) {

            // Success means the code parameter is exactly "0"; a missing code counts as failure,
            // and a missing msg is passed on as null.
            finishWithResult("0".equals(uri.getQueryParameter("code")), uri.getQueryParameter("msg"));
            return true;
        }
        return false;
    }
}
