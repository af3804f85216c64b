/*
 * Wraps a configured WebView in a frame layout and reports its navigation, page events and file
 * choosing to callbacks that the caller supplies. Load, placement, close and finish requests are
 * packed into small parameter objects and posted to a handler on the main looper. That handler
 * unpacks them in dispatchMessage, so these calls may come from any thread and run in the order
 * posted. Script calls and the setters act at once on the calling thread. Each navigation goes
 * through the all-scheme check, then the custom-scheme check; after that, web URLs load normally
 * and anything else goes to an external activity. The context must be an Activity, because both
 * the chrome client and the self-attach step cast it.
 */
package com.tellelix.mwv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.net.URI;
import java.util.Map;

public final class MidWebView extends FrameLayout implements IMidWebView {
    private WebView webView;
    /**
     * Container given to the ViewGroup constructor. When it is set, the frame never adds itself to
     * the activity content, and closing removes it from this container.
     */
    private ViewGroup parentView;
    /**
     * Created inside the WebView's constructor and kept so activity results can be forwarded to a
     * pending file chooser.
     */
    private WebChromeClientImpl chromeClient;
    /**
     * Bound to the main looper, so queued requests always run on the UI thread in the order
     * posted.
     */
    private final Handler handler;
    private IMidPageLoadCallback pageLoadCallback;
    /**
     * A single callback shared by the all-scheme and custom-scheme modes; whichever setter runs
     * last replaces it.
     */
    private IMidJSSchemeCallback jsSchemeCallback;
    /**
     * When true, every navigation URL goes to the scheme callback before any other check.
     */
    private boolean allSchemesEnabled = false;
    /**
     * Empty by default, which no parsed URL scheme equals, so the custom check matches nothing
     * until a scheme is set.
     */
    private String jsScheme = "";

    /**
     * Forwards every message to the owner's private dispatcher instead of handling it itself.
     */
    private static class WebHandler extends Handler {
        private final MidWebView owner;

        WebHandler(MidWebView owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        public void handleMessage(Message message) {
            this.owner.dispatchMessage(message);
        }
    }

    /**
     * Applies fixed settings: JavaScript and DOM storage on, zoom off, and text zoom held at 100
     * percent. A suffix is appended to the default user agent, and network images stay blocked
     * until the chrome client unblocks them at full progress.
     */
    private class ConfiguredWebView extends WebView {
        public ConfiguredWebView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);

            getSettings().setSupportZoom(false);
            getSettings().setDomStorageEnabled(true);
            getSettings().setLoadsImagesAutomatically(true);
            getSettings().setBlockNetworkImage(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            getSettings().setUserAgentString(getSettings().getUserAgentString() + " MidSdkBrowser/20221226");

            getSettings().setJavaScriptEnabled(true);
            getSettings().setTextZoom(100);
            // Remove the legacy search box bridge through reflection
            try {
                // Called by reflection so that a platform level lacking the method only logs
                // instead of failing; on success the named interface is removed from the page's
                // reach.
                getClass().getMethod("removeJavascriptInterface", new Class[]{String.class}).invoke(this, new Object[]{"searchBoxJavaBridge_"});
            } catch (Exception e) {
                Log.d("MS.webview", "This API level do not support `removeJavascriptInterface`");
            }

            // webViewClient is a field initializer of the outer class, which runs before the outer
            // constructor body calls initWebView, so it is already set here.
            setWebViewClient(webViewClient);
            // The cast requires the view's context to be an Activity; any other context throws
            // ClassCastException while the view is built.
            MidWebView.this.chromeClient = new WebChromeClientImpl(
                    (Activity) MidWebView.this.getContext(), this);
            setWebChromeClient(MidWebView.this.chromeClient);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        // In all-scheme mode this returns the callback's verdict, or true when there is no
        // callback, so every URL is swallowed. A false result lets the later checks run.
        private boolean handleAllSchemes(String url) {
            if ( MidWebView.this.allSchemesEnabled ) {
                if ( MidWebView.this.jsSchemeCallback != null ) {
                    return MidWebView.this.jsSchemeCallback.onResult(url);
                } else {
                    return true ;
                }
            }

            return false;
        }

        private boolean handleCustomScheme(String url) {
            URI uri = URI.create(url);
            if (uri != null && uri.getScheme().equals(MidWebView.this.jsScheme)) {
                if (MidWebView.this.jsSchemeCallback != null) {
                    return MidWebView.this.jsSchemeCallback.onResult(url);
                } else {
                    return true ;
                }
            }

            return false;
        }

        // Component and selector are cleared so the system chooses the target from the URL alone.
        // Any failure, such as no activity able to open the URL, leaves ret false, and the
        // listener hears the outcome either way.
        private void openExternalApp(String url) {
            boolean ret = false;
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setData(Uri.parse(url));
                MidWebView.this.getContext().startActivity(intent);
                ret = true;
            } catch (Exception e) {}

            if (MidWebView.this.pageLoadCallback != null) {
                MidWebView.this.pageLoadCallback.onOpenApp(ret, url);
            }
        }

        // Page events are passed on after the default handling; when no listener is set they are
        // dropped.
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (MidWebView.this.pageLoadCallback != null) {
                MidWebView.this.pageLoadCallback.onPageFinished(url);
            }
        }

        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (MidWebView.this.pageLoadCallback != null) {
                MidWebView.this.pageLoadCallback.onPageStarted(url, favicon);
            }
        }

        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            if (MidWebView.this.pageLoadCallback != null) {
                MidWebView.this.pageLoadCallback.onReceivedError(errorCode, description, failingUrl);
            }
        }


        // Returning true stops the WebView from loading the URL. Order matters: a URL in the
        // custom scheme is first seen by the all-scheme callback, and reaches the custom check
        // only if that callback returns false.
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            try {
                if (this.handleAllSchemes(url)) {
                    return true;
                }
                if (this.handleCustomScheme(url)) {
                    return true;
                }
            } catch (Exception e) {
                Log.d("MS.webview", "Failed to uri URI from url");
            }
            // Any URL beginning with http:, https: or ftp keeps the default behaviour. For
            // example, "mailto:a@b" fails all three prefixes and goes to an external app.
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp")) {
                return super.shouldOverrideUrlLoading(webView, url);
            }

            // Everything else is handed to another app and always reported as consumed, even when
            // no app could open it.
            this.openExternalApp(url);
            return true;
        }
    };

    /**
     * Fills the given container and joins it at once, instead of waiting for the first load to
     * attach it.
     */
    public MidWebView(ViewGroup parent) {
        this(parent.getContext());
        this.parentView = parent;
        parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Prefers the remembered container over the current parent, and does nothing when neither
     * exists.
     */
    private void detachFromParent() {
        ViewGroup viewGroup;
        if (this.parentView != null) {
            viewGroup = this.parentView;
        } else {
            viewGroup = (ViewGroup) getParent();
        }
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
    }

    /**
     * Width and height replace the initial wrap-content values, and the margins offset the WebView
     * inside this frame. Example: setWebViewRect(10, 20, 300, 400) places a 300 by 400 pixel
     * WebView 10 from the left and 20 from the top.
     */
    private void setWebViewLayout(int left, int top, int width, int height) {
        if (this.webView != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = 51;
            this.webView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runs on the main thread. Code 1 loads a URL, 2 loads inline data, 3 detaches this frame, 4
     * repositions the WebView, and 5 detaches the frame and strips the WebView. Both load codes
     * attach the frame afterwards, even if the payload had the wrong type.
     */
    private void dispatchMessage(Message message) {
        switch (message.what) {
            case 1:
                if (message.obj instanceof UrlParams) {
                    setUrl((UrlParams) message.obj);
                }
                attachToActivity();
                break;
            case 2:
                if (message.obj instanceof DataParams) {
                    DataParams dataParams = (DataParams) message.obj;
                    loadHtmlContent(dataParams.baseUrl, dataParams.data, dataParams.mimeType, dataParams.encoding);
                }
                attachToActivity();
                break;
            case 3:
                detachFromParent();
                break;
            case 4:
                if (message.obj instanceof PositionParams) {
                    PositionParams params = (PositionParams) message.obj;
                    setWebViewLayout(params.left, params.top, params.width, params.height);
                }
                break;
            case 5:
                removeWebView();
                break;
            default:
                Log.d("MS.webview", "WebViewHandler,handler what Undefined：" + message.what);
        }
    }

    private void loadHtmlContent(String baseURL, String dataStr, String mimeType, String encoding) {
        if (this.webView != null) {
            this.webView.loadDataWithBaseURL(baseURL, dataStr, mimeType, encoding, null);
        }
    }

    /**
     * Unlike close, this also takes the WebView out of this frame and clears its children; the
     * field still refers to it and it is not destroyed.
     */
    private void removeWebView() {
        detachFromParent();
        if (this.webView != null) {
            removeView(this.webView);
            this.webView.removeAllViews();
        }
    }

    /**
     * Adds the frame to the activity content only when it has no parent and no container was
     * supplied, so a frame built with a container stays out after close.
     */
    private void attachToActivity() {
        if (getParent() == null && this.parentView == null) {
            ((Activity) getContext()).addContentView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Gives the WebView a transparent background so this frame's own background colour shows
     * through; placement is left to setWebViewRect.
     */
    private void initWebView() {
        this.webView = new ConfiguredWebView(getContext());
        this.webView.setBackground(new GradientDrawable());
        this.webView.setBackgroundColor(0);
        this.webView.getBackground().setAlpha(0);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(this.webView, layoutParams);
    }

    private void setUrl(UrlParams params) {
        if (this.webView != null) {
            Map<String, String> headers = params.headers;
            String url = params.url;
            // A null header map, as sent by loadUrl(url), takes the plain load.
            if (headers == null) {
                this.webView.loadUrl(url);
            } else {
                this.webView.loadUrl(url, params.headers);
            }
        }
    }

    /**
     * Field initializers, including webViewClient, run before this body, and the WebView is built
     * before the handler exists, so nothing is posted during construction.
     */
    public MidWebView(Context context) {
        super(context);
        initWebView();
        this.handler = new WebHandler(this, Looper.getMainLooper());
    }

    /**
     * Acts at once on the calling thread instead of going through the handler.
     */
    public void addJavascriptInterface( Object jsInterface, String jsName ) {
        this.webView.addJavascriptInterface(jsInterface, jsName);
    }

    public void addView(View view, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, layoutParams);
    }

    /**
     * Queued. It detaches the frame but keeps the WebView, so when no container was supplied a
     * later load can show it again.
     */
    public final void close() {
        this.handler.sendEmptyMessage(3);
    }

    /**
     * Runs at once on the calling thread; the callback receives the script's result.
     */
    public void evaluateJavascript(String jsStr, ValueCallback<String> callback) {
        this.webView.evaluateJavascript(jsStr, callback);
    }

    /**
     * Queued; it detaches the frame and also removes the WebView from it.
     */
    public void finish() {
        this.handler.sendEmptyMessage(5);
    }

    public final void loadData(String baseUrl, String data, String mimeType, String encoding) {
        this.handler.sendMessage(Message.obtain(this.handler, 2, new DataParams(baseUrl, data, mimeType, encoding)));
    }

    public final void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * Queued with message code 1; headers may be null.
     */
    public void loadUrl(String url, Map<String, String> headers) {
        this.handler.sendMessage(Message.obtain(this.handler, 1, new UrlParams(url, headers)));
    }

    /**
     * The host activity must forward its results here, because the file choosers are started on
     * that activity.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.chromeClient != null) {
            this.chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    /**
     * Turns all-scheme mode on and replaces the shared callback, which the custom scheme also
     * uses.
     */
    public void setJavascriptInterfaceAllScheme(IMidJSSchemeCallback jsSchemeCallback) {
        this.allSchemesEnabled = true;
        this.jsSchemeCallback = jsSchemeCallback;
    }

    /**
     * Toggles the mode only; the current callback stays in place.
     */
    public void setJavascriptInterfaceAllScheme(boolean allow) {
        this.allSchemesEnabled = allow;
    }

    public final void setJavascriptInterfaceScheme(String scheme) {
        // Null is stored as empty, which matches no URL.
        if ( scheme == null ) {
            scheme = "";
        }
        this.jsScheme = scheme;
    }

    /**
     * Also replaces the callback used by all-scheme mode.
     */
    public final void setJavascriptInterfaceScheme(String scheme, IMidJSSchemeCallback callback) {
        setJavascriptInterfaceScheme(scheme);
        this.jsSchemeCallback = callback;
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
    }

    public void setPageLoadCallback(IMidPageLoadCallback pageLoadCallback) {
        this.pageLoadCallback = pageLoadCallback;
    }

    public final void setWebViewRect(int x, int y, int width, int height) {
        this.handler.sendMessage(Message.obtain(this.handler, 4, new PositionParams(x, y, width, height)));
    }


    /**
     * Payload for code 4, built on the caller's thread and read once on the main thread.
     */
    private static class PositionParams {
        public int height;
        public int left;
        public int top;
        public int width;

        public PositionParams(int x, int y, int width, int height) {
            this.left = x;
            this.top = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Payload for code 2, passed unchanged to loadDataWithBaseURL.
     */
    private static class DataParams {
        public String baseUrl;
        public String data;
        public String encoding;
        public String mimeType;

        public DataParams(String baseUrl, String data, String mimeType, String encoding) {
            this.baseUrl = baseUrl;
            this.data = data;
            this.mimeType = mimeType;
            this.encoding = encoding;
        }
    }
    /**
     * Payload for code 1; a null headers map selects the plain load.
     */
    private static class UrlParams {
        public Map<String, String> headers;
        public String url;

        public UrlParams(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }
    }

}
