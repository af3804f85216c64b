/*
 * Listener for page start, finish and load errors, and for the result of handing a URL to another
 * app.
 */
package com.tellelix.mwv;

import android.graphics.Bitmap;

public interface IMidPageLoadCallback {
    public void onOpenApp(boolean ret, String url) ;
    public void onPageFinished(String url);
    public void onPageStarted(String url, Bitmap favicon);
    public void onReceivedError(int errorCode, String description, String failingUrl);
}
