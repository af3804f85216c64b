/*
 * Shows the user protocol page full-screen: a white horizontal layout that hosts a web view and a
 * small close image. The close image carries the back id from ActionRegistry and the shared click
 * listener, so the host can dismiss the view. The page address is the loaded config's protocol
 * field, with a fixed fallback when no config is loaded. Layout and page load both happen once, on
 * the first getView call.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.ui.action.ActionRegistry;

/**
 * The dialog view of protocol.
 * <p>
 * This class generates its view dynamically.
 */
public class ProtocolView extends DialogStyle {
    private LinearLayout rootLayout;

    public ProtocolView(Context context) {
        super(context);
    }

    /**
     * Returns the root view, building it on first use.
     *
     * @return The root view.
     */
    @Override
    public View getView() {
        if (this.rootLayout == null) {
            buildLayout();
        }
        return this.rootLayout;
    }

    @Override
    public String getText(int actionId) {
        // This view has no text fields, so every action id yields null.
        return null;
    }

    /**
     * Initialize the whole layout.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(fllp);
        rootLayout.setBackgroundColor(0xFFFFFFFF);
        addCloseAndLoad();

    }

    /**
     * add a close Image and add Webview layout
     */
    private void addCloseAndLoad() {
        // The web view is created against rootLayout before the close image is added to the row.
        IMidWebView webView = new MidWebView(rootLayout);
        final ImageView close = new ImageView(getContext());
        close.setImageDrawable(getDrawable("close.png"));
        close.setId(ActionRegistry.registerBack());
        close.setOnClickListener(getClickListener());
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(dp(20.0F), dp(20.0F));
        // A negative 40dp left margin pulls the 20dp icon back over the end of the preceding
        // content, 20dp below the top.
        llp1.leftMargin=-dp(40.0F);
        llp1.topMargin=dp(20.0F);
        rootLayout.addView(close,llp1);
        // The page is loaded only after the close image is in place.
        webView.loadUrl(getProtocolUrl());
    }
    /**
     * Returns the user protocol url from the config, or the default one.
     *
     * @return the user protocol url
     */
    private String getProtocolUrl() {
        MidConfig config = ConfigManager.getInstance().getConfig();
        // Whenever a config exists, its protocol value is used as is, even when empty; the fixed
        // address applies only when getConfig returns null.
        if (config !=null){
           return config.protocol;
        }
        return "https://h5.paysdk.example/agreement.html";
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
