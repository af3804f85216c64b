/*
 * Shows a QR-code payment page for one order in a full-size web view that is created once and
 * reused. loadQrCode builds the page address from the configured "qrcode.pay.url" value, or a
 * fixed default, and adds the order id, app id and app key as query parameters. The page reports
 * back through the "xingqiwan" scheme. A call whose host is qrcode.pay.close closes the web view.
 * If the call also says the code was scanned, the listener receives the anchor view.
 */
package com.tellelix.sdk.f.webpay;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tellelix.common.MidDialog;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.mwv.IMidJSSchemeCallback;
import com.tellelix.mwv.IMidPageLoadCallback;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;
import com.tellelix.sdk.ui.action.ActionRegistry;

public class QrCodePayView {
    private final View.OnClickListener listener;
    private final Context context;
    private final View anchorView;

    /**
     * IMidWebView for loading the qr-code html page.
     */
    private IMidWebView webView;

    public QrCodePayView(Context context, View.OnClickListener listener) {
        this.context = context;
        this.anchorView = new View(context);
        // The listener recognises this result by the id from registerCheckOrderWithExtras.
        this.anchorView.setId(ActionRegistry.registerCheckOrderWithExtras());
        this.listener = listener;
    }

    private final IMidPageLoadCallback pageCallback = new IMidPageLoadCallback() {
        @Override
        public void onOpenApp(boolean result, String url) {
            // no callback.
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            // no onPageStarted
        }

        @Override
        public void onPageFinished(String url) {
            MidDialog.hideProgress();
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            MidDialog.hideProgress();
        }
    };

    private final IMidJSSchemeCallback jsCallback = new IMidJSSchemeCallback() {

        @Override
        public boolean onResult(String url) {
            Uri callUrl = Uri.parse(url);
            // Only calls with this host are consumed; any other call returns false so the web view
            // handles it.
            if (!"qrcode.pay.close".equals(callUrl.getHost())) {
                return false;
            }
            webView.close();
            // A missing parameter counts as false; Android reads "false" or "0" (any case) as
            // false and other values as true, so a close without a scan never notifies the
            // listener.
            boolean isScaned = callUrl.getBooleanQueryParameter("isScannedQrCode", false);
            // the user has scanned the qr-code.
            if (isScaned) {
                listener.onClick(anchorView);
            }
            return true;
        }
    };

    public void loadQrCode(String orderId) {
        if (this.webView == null) {
            this.webView = new MidWebView(context);
            this.webView.setPageLoadCallback(pageCallback);
            this.webView.setJavascriptInterfaceScheme("xingqiwan", jsCallback);
            // Position 0,0 with -1 by -1 as the size.
            this.webView.setWebViewRect(0, 0, -1, -1);
        }
        MidDialog.showProgress("请稍后");
        MidConfig config = ConfigManager.getInstance().getConfig();
        // An empty or null result from readMS falls back to the default page.
        String page = ConfigManager.getInstance().readMS("qrcode.pay.url");
        // E.g. order 42 gives the page followed by "?oid=42&appid=" and the config's app id, then
        // "&appkey=" and its key.
        String url = (TextUtils.isEmpty(page) ? "https://h5.paysdk.example/qrcodepay/qr.html" : page) + "?oid=" + orderId + "&appid=" + config.appId + "&appkey="
                + config.appKey;
        this.webView.loadUrl(url);
    }
}
