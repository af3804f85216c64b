/*
 * Runs a WeChat H5 payment in an off-screen 1×1 web view that is created once and reused.
 * loadPayUrl shows progress and loads the pay address with a Referer header. If the page fails to
 * open a "weixin:" link, progress is hidden, an update message is shown and the web view is
 * closed. Once the app has opened, the first URL containing "callback" finishes the web view and
 * passes the anchor view to the listener; later callbacks are only swallowed.
 */
package com.tellelix.sdk.f.webpay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tellelix.common.MidDialog;
import com.tellelix.mwv.IMidJSSchemeCallback;
import com.tellelix.mwv.IMidPageLoadCallback;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;
import com.tellelix.sdk.ui.action.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat pay through an H5 page in a hidden web view.
 */
public class WeChatPayView {

    private final View.OnClickListener listener; // The listener that will be triggered after payment.
    private IMidWebView webView;
    private final View anchorView; // The anchor view that will be passed to the listener.
    /**
     * Callbacks that arrive before a successful app open are passed back to the web view
     * unhandled.
     */
    private boolean openedWeChat = false;
    /**
     * Never reset, so the listener fires at most once for each instance.
     */
    private boolean callbackHandled = false;

    public WeChatPayView(Context context, View.OnClickListener listener) {
        this.context2 = context;
        this.anchorView = new View(context);
        // The listener recognises this result by the id from registerCheckOrderWithUser.
        this.anchorView.setId(ActionRegistry.registerCheckOrderWithUser());
        this.listener = listener;
    }

    private final IMidPageLoadCallback pageCallback = new IMidPageLoadCallback() {
        @Override
        public void onPageFinished(String url) {

        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {

        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onOpenApp(boolean result, String url) {
            if (!url.startsWith("weixin:")) {
                return;
            }
            openedWeChat = result;
            // After a successful open, the progress dialog stays up until a callback arrives.
            if (!result) {
                MidDialog.hideProgress();
                MidDialog.showMessage(null, "微信支付仅支持6.0.2及以上版本，请更新微信至最新版本！");
                webView.close();
            }
        }
    };

    private final IMidJSSchemeCallback jsCallback = new IMidJSSchemeCallback() {
        @Override
        public boolean onResult(String url) {
            if (url.contains("callback") && openedWeChat) {
                // Progress is hidden for every matching callback, duplicates included.
                MidDialog.hideProgress();
                // The WeChat app was opened and the callback arrived, finish the web view once.
                if (callbackHandled) {
                    return true;
                }
                callbackHandled = true;
                webView.finish();
                listener.onClick(anchorView);
                return true;
            }
            return false;
        }
    };

    /**
     * Set in the constructor and used only to create the web view the first time a URL is loaded.
     */
    private final Context context2;


    /**
     * Load the pay URL into a hidden web view with a Referer header.
     *
     * @param url The pay url to load.
     */
    public void loadPayUrl(String url) {
        if (webView == null){
            webView = new MidWebView(context2);
            webView.setPageLoadCallback(pageCallback);
            webView.setJavascriptInterfaceAllScheme(jsCallback);
            webView.setWebViewRect(-100, -100, 1, 1);
        }
        // A fresh header map is built on every load, so the Referer goes with each request.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "http://www.paysdk.example");
        MidDialog.showProgress("请稍后");
        webView.loadUrl(url, extraHeaders);
    }
}
