package com.tellelix.sdk.f.webpay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.tellelix.common.MidDialog;
import com.tellelix.log.MidLog;
import com.tellelix.mwv.IMidJSSchemeCallback;
import com.tellelix.mwv.IMidPageLoadCallback;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.ui.action.ActionRegistry;

public class AlipayPayView extends ThemeHelper {

    private final View.OnClickListener payListener; // The listener that will be triggered after payment.
    private IMidWebView webView;
    private final View anchorView; // The anchor view that will be passed to the listener.
    /**
     * Set from the app-open result and checked in jsCallback, so callbacks before a successful
     * open are not consumed.
     */
    private boolean openedApp = false;
    /**
     * Latched by the first accepted callback so that finish runs only once.
     */
    private boolean callbackHandled = false;

    public AlipayPayView(Context context, View.OnClickListener listener) {
        super(context);
        this.payListener = listener;
        anchorView = new View(context);
        // The listener tells this result apart by the id from registerCloseAndCheckOrder.
        anchorView.setId(ActionRegistry.registerCloseAndCheckOrder());
    }

    private final IMidPageLoadCallback pageCallback = new IMidPageLoadCallback() {
        @Override
        public void onPageFinished(String url) {
            MidDialog.hideProgress();
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {

        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            MidDialog.showMessage(null, "加载超时，网络太差，请稍后再试");
            MidDialog.hideProgress();
        }

        @Override
        public void onOpenApp(boolean result, String url) {
            // Links in any other scheme are ignored and the web view keeps running.
            if (!url.startsWith("alipays://")) {
                return;
            }
            openedApp = result;
            webView.close(); // Close the WebView.
            if (result) {
                // The Alipay app was opened, notify the listener after 3s.
                final Handler handler = new Handler();
                // The 3000 ms delay runs on a Handler tied to the calling thread's Looper.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        payListener.onClick(anchorView);
                    }
                }, 3000L);
            } else {
                MidDialog.showMessage(null, "打开支付宝客户端失败，请安装最新版支付宝客服端。");
            }
        }
    };

    private final IMidJSSchemeCallback jsCallback = new IMidJSSchemeCallback() {
        @Override
        public boolean onResult(String url) {
            MidLog.d("ali web pay url:" + url);
            // Both conditions are required; any other URL returns false and is left to the web
            // view.
            if (url.contains("callback") && openedApp) {
                // The Alipay app was opened and the callback arrived, finish the web view once.
                if (callbackHandled) {
                    return true;
                }
                callbackHandled = true;
                webView.finish();
                return true;
            }
            return false;
        }
    };


    /**
     * Load the pay URL into a hidden web view.
     *
     * @param url The pay url to load.
     */
    public void loadPayUrl(String url) {
        if (webView == null) {
            webView = new MidWebView(getContext());
            webView.setPageLoadCallback(pageCallback);
            webView.setJavascriptInterfaceAllScheme(jsCallback);
            // A negative position and a 1×1 size keep the web view out of sight.
            webView.setWebViewRect(-100, -100, 1, 1);
        }
        MidDialog.showProgress("请稍后");
        webView.loadUrl(url);
    }


}
