/*
 * Handles the browser-chrome side of the WebView: script alerts, fullscreen custom views, a
 * one-time unblocking of network images, and file uploads. Every kind of file chooser is launched
 * on the activity with a single request code. Answers come back through onActivityResult, which
 * the hosting frame forwards. At most one upload callback of each kind is pending, and it is
 * answered once and then cleared. Fullscreen mode hides the container holding the frame and adds
 * the custom view in the container above it; hiding reverses both steps.
 */
package com.tellelix.mwv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;


public final class WebChromeClientImpl extends WebChromeClient {
    private final Activity activity;
    private View customView;
    /**
     * Single-Uri upload callback, answered only below Lollipop.
     */
    private ValueCallback<Uri> legacyFileCallback;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Starts true to match the WebView settings, which block network images until the first full
     * load.
     */
    boolean blockNetworkImages = true;
    /**
     * Multi-Uri callback from onShowFileChooser; a new request replaces one that has not been
     * answered.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private final WebView webView;

    public WebChromeClientImpl(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    private void handleResult(int resultCode, Intent data) {
        // Picks the path by platform level, not by which callback is pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleLollipopResult(resultCode, data);
            return;
        }
        if (this.legacyFileCallback != null) {
            // Cancelling, any result code other than -1, or missing data all answer null; the
            // callback is then cleared so a later chooser starts fresh.
            Uri result = (data == null || resultCode != -1) ? null : data.getData();
            this.legacyFileCallback.onReceiveValue(result);
            this.legacyFileCallback = null;
        }
    }

    private void handleLollipopResult(int resultCode, Intent data) {
        Uri[] uris = null;
        if (this.filePathCallback == null) {
            return;
        }
        // Multi-select results arrive as clip items, and a single data string, when present,
        // replaces that array. Example: three picked files with no data string give a
        // three-element array, while cancelling gives null.
        if (resultCode == -1 && data != null) {
            String uriString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (uriString != null) {
                uris = new Uri[]{Uri.parse(uriString)};
            }
        }
        // Always answered, even with null, and then cleared.
        this.filePathCallback.onReceiveValue(uris);
        this.filePathCallback = null;
    }

    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // 5256 is the request code used by every chooser launch in this class; all other codes
            // are ignored.
            case 5256:
                handleResult(resultCode, intent);
            default:
        }
    }

    /**
     * Reverses onShowCustomView: signals through the callback that the view is hidden, leaves
     * fullscreen, removes the custom view and shows the container hidden earlier. Does nothing
     * when no custom view is shown.
     */
    public void onHideCustomView() {
        super.onHideCustomView();
        if (this.customView != null) {
            if (this.customViewCallback != null) {
                this.customViewCallback.onCustomViewHidden();
                this.customViewCallback = null;
            }
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!(this.customView == null || this.customView.getParent() == null)) {
                ((ViewGroup) this.customView.getParent()).removeView(this.customView);
                if (this.webView.getParent().getParent() != null) {
                    ((ViewGroup) this.webView.getParent().getParent()).setVisibility(View.VISIBLE);
                }
            }
            this.customView = null;
        }
    }

    /**
     * paramString1 is the page URL, so its host titles the dialog. The dialog cannot be cancelled,
     * so the script stays blocked until the button confirms the result; returning true marks the
     * alert as handled here.
     */
    public boolean onJsAlert(WebView paramWebView, String paramString1, String paramString2, final JsResult result) {
        Uri uri = Uri.parse(paramString1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(uri.getHost());
        builder.setMessage(paramString2);
        builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                result.confirm();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }

    /**
     * Uses the stored WebView, not the argument. The flag makes this run once: the first time
     * progress reaches 100 images are allowed, and later loads change nothing.
     */
    public void onProgressChanged(WebView webView, int progress) {
        if (progress >= 100 && this.blockNetworkImages) {
            this.webView.getSettings().setBlockNetworkImage(false);
            this.blockNetworkImages = false;
        }
    }

    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // While one view is shown, a new one is refused at once and the shown one stays.
        if (this.customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Expects the WebView inside the frame, the frame inside a container that gets hidden, and
        // that container inside another that receives the custom view; if a level is missing,
        // getParent returns null and a NullPointerException follows.
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup parent = (ViewGroup)this.webView.getParent().getParent();
        parent.setVisibility(View.GONE);
        ((ViewGroup) parent.getParent()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.customView = view;
        this.customViewCallback = callback;
    }

    /**
     * The chooser parameters are ignored and any openable file type is offered. Returning true
     * promises a later answer through onActivityResult.
     */
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent = Intent.createChooser(intent, "File Browser");
        this.activity.startActivityForResult(intent, 5256);
        return true;
    }

    /**
     * Stores the single-Uri callback and launches the same picker as the other variants, which
     * also ignore their accept type and capture arguments.
     */
    public final void openFileChooser(ValueCallback<Uri> uploadMsg) {
        Log.d("MS.mwv.chrome.client", "openFileChoose(ValueCallback<Uri> uploadMsg)");
        this.legacyFileCallback = uploadMsg;
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("*/*");
        Intent chooserIntent = Intent.createChooser(i, "File Chooser");
        this.activity.startActivityForResult(chooserIntent, 5256);
    }

    public final void openFileChooser(ValueCallback uploadMsg, String acceptLType) {
        Log.d("MS.mwv.chrome.client", "openFileChoose( ValueCallback uploadMsg, String acceptType )");
        this.legacyFileCallback = uploadMsg;
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("*/*");
        Intent chooserIntent = Intent.createChooser(i, "File Browser");
        this.activity.startActivityForResult(chooserIntent, 5256);
    }

    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptLType, String capture) {
        Log.d("MS.mwv.chrome.client", "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
        this.legacyFileCallback = uploadMsg;
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("*/*");
        Intent chooserIntent = Intent.createChooser(i, "File Browser");
        this.activity.startActivityForResult(chooserIntent, 5256);
    }

}
