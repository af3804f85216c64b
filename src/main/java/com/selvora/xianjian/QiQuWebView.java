/*
 * Wraps a WebView in a FrameLayout that adds itself to the hosting Activity's content when
 * something is loaded and removes itself on close. The public load, rect and close calls only post
 * messages to a handler on the main looper, and handleMessage does the view work there in arrival
 * order. A navigation whose scheme equals the configured scheme is not loaded; it is passed to
 * QiQuGameAgent.sendToUnity as a JS callback message.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.net.URI;

public class QiQuWebView extends FrameLayout {

    private static final String TAG = "MS.qiqu.webview";
    private static final int WEBVIEW_LOAD_URL = 1;
    private static final int WEBVIEW_LOAD_DATA = 2;
    private static final int WEBVIEW_CLOSE = 3;
    private static final int WEBVIEW_RECT = 4;

    /**
     * Created after addWebView in the constructor; every view change is run through it on the main
     * thread.
     */
    private final Handler mHandler;
    private WebView mWebView;
    /**
     * Read in shouldOverrideUrlLoading, but written directly by setJavascriptInterfaceScheme
     * rather than through the handler.
     */
    private String mJSScheme = "";

    /**
     * Carries the loadData arguments as msg.obj to the main thread.
     */
    private static class WebViewData {
        public String baseUrl;
        public String data;
        public String mimeType;
        public String encoding;

        public WebViewData(String baseUrl, String data, String mimeType, String encoding) {
            this.baseUrl = baseUrl;
            this.data = data;
            this.mimeType = mimeType;
            this.encoding = encoding;
        }
    }

    /**
     * maxWidth and maxHeight become the exact width and height in _setWebViewRect, not upper
     * limits.
     */
    private static class WebViewRect {
        public int left;
        public int top;
        public int maxWidth;
        public int maxHeight;

        public WebViewRect(int left, int top, int maxWidth, int maxHeight) {
            this.left = left;
            this.top = top;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }
    }

    /**
     * Forwards every message to the outer view's handleMessage on the looper it was built with.
     */
    private static class WebViewHandler extends Handler {
        private final QiQuWebView webView;

        WebViewHandler(QiQuWebView webView, Looper looper) {
            super(looper);
            this.webView = webView;
        }

        @Override
        public void handleMessage(Message msg) {
            webView.handleMessage(msg);
        }
    }

    /**
     * An inner class so its constructor can use the outer webViewClient field. Field initialisers
     * run before the outer constructor body, so that field is already set when addWebView builds
     * this view.
     */
    private class RealWebView extends WebView {
        public RealWebView(Context context) {
            super(context);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            getSettings().setSupportZoom(false);
            getSettings().setDomStorageEnabled(true);
            getSettings().setJavaScriptEnabled(true);

            // Looked up by reflection so that an API level without this method only logs a message
            // instead of failing.
            try {
                Method removeJavascriptInterface = this.getClass().getMethod("removeJavascriptInterface", String.class);
                removeJavascriptInterface.invoke(this, "searchBoxJavaBridge_");
            } catch (Exception e) {
                Log.d(TAG, "This API level do not support `removeJavascriptInterface`");
            }
            setWebViewClient(webViewClient);
            setWebChromeClient(new WebChromeClient());
        }
    }

    public QiQuWebView(Context context) {
        super(context);
        addWebView();
        mHandler = new WebViewHandler(this, Looper.getMainLooper());
    }

    public void loadUrl(String url) {
        // Like the other public calls, this only queues work, so the load happens later on the
        // main thread.
        mHandler.sendMessage(Message.obtain(mHandler, WEBVIEW_LOAD_URL, url));
    }

    public void setWebViewRect(int left, int top, int width, int height) {
        mHandler.sendMessage(Message.obtain(mHandler, WEBVIEW_RECT, new WebViewRect(left, top, width, height)));
    }

    public void close() {
        mHandler.sendEmptyMessage(WEBVIEW_CLOSE);
    }

    public void setJavascriptInterfaceScheme(String scheme) {
        mJSScheme = null == scheme ? "" : scheme;
    }

    public void loadData(String baseUrl, String data, String mimeType, String encoding) {
        mHandler.sendMessage(Message.obtain(mHandler, WEBVIEW_LOAD_DATA, new WebViewData(baseUrl, data, mimeType, encoding)));
    }

    private void setUrl(String url) {
        if (null != mWebView) {
            mWebView.loadUrl(url);
        }
    }

    private void setData(String baseUrl, String data, String mimeType, String encoding) {
        if (null != mWebView) {
            mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            // Loads an empty URL, then removes the frame from its parent. The frame and its
            // WebView are kept, so a later load adds them back through _open.
            case WEBVIEW_CLOSE:
                setUrl("");
                _close();
                break;
            case WEBVIEW_LOAD_DATA:
                if (msg.obj instanceof WebViewData) {
                    WebViewData wvd = (WebViewData) msg.obj;
                    setData(wvd.baseUrl, wvd.data, wvd.mimeType, wvd.encoding);
                }
                // The frame is added after the data load is started. Because msg.obj here is
                // WebViewData, the rect check below does nothing for this message.
                _open();
                // falls through to the rect check
            case WEBVIEW_RECT:
                if (msg.obj instanceof WebViewRect) {
                    WebViewRect rect = (WebViewRect) msg.obj;
                    _setWebViewRect(rect.left, rect.top, rect.maxWidth, rect.maxHeight);
                }
                break;
            // Putting default before LOAD_URL does not change which case matches; order matters
            // only for fall-through.
            default:
                Log.d(TAG, "WebViewHandler,handler what Undefined：" + msg.what);
                break;
            case WEBVIEW_LOAD_URL:
                // A non-string obj skips the load but still adds the frame.
                if (msg.obj instanceof String) {
                    setUrl((String) msg.obj);
                }
                _open();
                break;
        }
    }

    private void _setWebViewRect(int left, int top, int width, int height) {
        if (null != mWebView) {
            // The WRAP_CONTENT values are replaced by the given width and height. For example,
            // (100, 50, 640, 360) gives a 640x360 WebView 100 px from the left and 50 px from the
            // top of this frame.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = (Gravity.LEFT | Gravity.TOP);
            mWebView.setLayoutParams(layoutParams);
        }
    }

    private void _close() {
        // A null parent means the frame is already detached, so repeated closes do nothing.
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (null != viewGroup) {
            viewGroup.removeView(this);
        }
    }

    private void _open() {
        // The frame is added only while detached, so repeated loads never add it twice. The
        // context must be an Activity or the cast throws.
        if (null == getParent()) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            ((Activity) getContext()).addContentView(this, layoutParams);
        }
    }

    private void addWebView() {
        mWebView = new RealWebView(getContext());
        // A GradientDrawable with a transparent colour and zero alpha makes the WebView background
        // invisible, so the Activity content beneath shows through.
        mWebView.setBackground(new GradientDrawable());
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getBackground().setAlpha(0);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mWebView, layoutParams);
    }

    /**
     * Only shouldOverrideUrlLoading changes behaviour; the other overrides just call super.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            URI uri;
            try {
                uri = URI.create(url);
                // A URL without a scheme gives a null getScheme and a malformed URL makes
                // URI.create throw. Both exceptions are caught, and the URL then gets the default
                // handling.
                if (null != uri && uri.getScheme().equals(mJSScheme)) {
                    // The whole URL is sent, and returning true keeps the WebView from navigating
                    // to it.
                    QiQuGameAgent.sendToUnity(new QiQuMsg().onJsCallback(url));
                    return true;
                }
            } catch (Exception e) {
                Log.d(TAG, "Failed to create URI from url");
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    };
}
