/*
 * Full-screen translucent dialog that shows a web page on a white panel with a close icon. The
 * constructor builds a RelativeLayout dimmed with half-transparent black, applies display-cutout
 * settings to the window, then adds the panel from createView. addWebView fills that panel with a
 * MidWebView and an asset-loaded ImageView that cancels the dialog when tapped.
 */
package com.tellelix;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tellelix.mwv.IMidWebView;

import java.io.IOException;
import java.io.InputStream;

public class MidZsyProtocol extends Dialog {
    private final Activity mActivity;

    public MidZsyProtocol(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mActivity = activity;
        RelativeLayout rl = new RelativeLayout(this.mActivity);
        // ARGB value: alpha 0x80 (about half) over black, dimming the Activity behind the dialog.
        rl.setBackgroundColor(0x80000000);
        rl.setGravity(Gravity.CENTER);
        this.setContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        fullScreen();
        rl.addView(createView());
    }

    private  void addWebView(LinearLayout ll){
        IMidWebView webView = MidSdk.WebView.create(ll);
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(getCloseImageBitmap());
        // cancel() dismisses the dialog, and any cancel listener set on it is notified.
        image.setOnClickListener(v -> MidZsyProtocol.this.cancel());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px(20), dip2px(20));
        // A negative left margin of 40dp pulls the 20dp icon left, so it overlaps the content
        // before it in the horizontal row rather than sitting past it.
        layoutParams.leftMargin = -dip2px(40);
        layoutParams.topMargin =dip2px(20);
        ll.addView(image,layoutParams);
        webView.loadUrl("https://cdn.example/service/game/privacy_FS.html");
    }

    private LinearLayout createView() {
        LinearLayout ll = new LinearLayout(this.mActivity);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ll.setBackgroundColor(Color.WHITE);
        addWebView(ll);
        return ll;
    }

    private Bitmap getCloseImageBitmap() {
        Bitmap bitmap = null;
        // try-with-resources closes the asset stream; on IOException the bitmap stays null, so the
        // icon draws nothing but still takes clicks.
        try (InputStream assetInputStream = getContext().getAssets().open("ms/user/drawable/close.png")) {
            bitmap = BitmapFactory.decodeStream(assetInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15dp at density 1.5 gives
        // 22.5 + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    private void fullScreen(){
        final Window window = getWindow();
        if (window != null) {
            // Cutout mode exists from Android P (API 28); on older devices neither it nor the
            // layout flags are applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                View decorView = window.getDecorView();
                // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content lay out under the status
                // bar without hiding it.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }
}
