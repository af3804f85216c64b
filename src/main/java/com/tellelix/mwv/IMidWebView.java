/*
 * Contract for an embeddable web view. It can load URLs or inline data, place or remove the view,
 * and run script. It also routes navigation URLs to a scheme callback and forwards activity
 * results to a pending file chooser.
 */
package com.tellelix.mwv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import java.util.Map;

public interface IMidWebView {
    public void addJavascriptInterface( Object jsInterface, String jsName );
    public void addView(View view, ViewGroup.LayoutParams layoutParams);
    public void close();
    public void evaluateJavascript(String jsStr, ValueCallback<String> callback);
    public void finish() ;
    public void loadData(String baseUrl, String data, String mimeType, String encoding);
    public void loadUrl(String url) ;
    public void loadUrl(String url, Map<String, String> headers);
    /**
     * The host activity must call this from its own result handler so a pending file chooser gets
     * its answer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void setBackgroundColor(int color);
    public void setJavascriptInterfaceAllScheme(boolean ret);
    /**
     * Turns on interception of every navigation URL and sets the callback that decides each one.
     */
    public void setJavascriptInterfaceAllScheme(IMidJSSchemeCallback jsSchemeCallback);
    public void setJavascriptInterfaceScheme(String schemeStr);
    public void setJavascriptInterfaceScheme(String schemeStr, IMidJSSchemeCallback callback);
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams);
    public void setPageLoadCallback(IMidPageLoadCallback pageLoadCallback);
    public void setWebViewRect(int x, int y, int width, int height);
}
