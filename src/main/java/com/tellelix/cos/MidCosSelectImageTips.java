/*
 * A full-screen translucent dialog shows a chosen bitmap with Cancel and Upload buttons. Upload
 * closes the dialog and then runs the click listener passed in. The constructor works out the
 * panel and image sizes from the smaller screen side through `getTipsSize` and
 * `proportionalScalingImage`, then builds the whole view tree in code. The context must be an
 * `Activity`, and the back key does not close the dialog. `show` applies immersive system-UI flags
 * while the window is briefly non-focusable, then restores focus.
 */
package com.tellelix.cos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

//[location] com.tellelix.cos
/**
 * 命名：相册选图提示
 */
public class MidCosSelectImageTips extends Dialog {
    public MidCosSelectImageTips(Context context, Bitmap bitmap, final View.OnClickListener onThisClick) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int paddingSpace = 20;
        int childSpace = 10;
        // The smaller screen side minus 20 px sets the panel width, so the panel has the same
        // width in either orientation.
        int maxWidth = Math.min(dm.widthPixels,dm.heightPixels) - paddingSpace;
        // Converts 70 dp and 30 dp into pixels, rounded to the nearest value.
        int btnWidth = (int) (70*context.getResources().getDisplayMetrics().density + 0.5f);
        int btnHeight = (int) (30*context.getResources().getDisplayMetrics().density + 0.5f);

        // Example with `maxWidth` 1060 and `btnHeight` 90. A 1000x500 image scales by width to
        // 1040x520, which stays under the height cap of 1060-30-90 = 940, giving a panel height of
        // 520+30+90 = 640. A 500x1000 image first scales to 1040x2080, which is too tall, so it
        // rescales by height to 470x940.
        TipsSize tipsSize = getTipsSize(maxWidth, iw, ih, btnHeight);
        int tipsHeight = tipsSize.tipsHeight;
        int tipsWidth = tipsSize.tipsWidth;
        int imageViewWidth = tipsSize.imageViewWidth;
        int imageViewHeight = tipsSize.imageViewHeight;
        RelativeLayout container = new RelativeLayout(context);
        container.setBackgroundColor(0x80000000);
        container.setGravity(Gravity.CENTER);
        setContentView(container,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(tipsWidth,tipsHeight));
        linearLayout.setBackground(generateDrable(0xFFF7F7F7,childSpace*2));
        container.addView(linearLayout);

        // A width-scaled image is exactly `tipsWidth-20` wide and gets compressed and rounded with
        // radius 10. A height-scaled image is narrower, and the original bitmap is used for it.
        Bitmap nb = imageViewWidth < tipsWidth-paddingSpace ? bitmap : MidBitmapUtils.getRoundedCornerBitmap(MidBitmapUtils.compressBitmap1(bitmap,imageViewWidth,imageViewHeight),childSpace);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackground(generateDrable(0x77333333,childSpace));
        imageView.setImageBitmap(nb);
        // This second call replaces `CENTER_CROP`, so `CENTER_INSIDE` is the scale type that
        // applies.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The slot is `tipsWidth-20` wide with a 10 px left margin, which leaves 10 px on each
        // side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tipsWidth-paddingSpace,imageViewHeight);
        params.topMargin = childSpace;
        params.leftMargin = childSpace;
        linearLayout.addView(imageView,params);

        LinearLayout linearLayout4Btn = new LinearLayout(getContext());
        linearLayout4Btn.setOrientation(LinearLayout.HORIZONTAL);
        params = new LinearLayout.LayoutParams(tipsWidth,btnHeight);
        params.topMargin = childSpace;
        linearLayout.addView(linearLayout4Btn,params);

        TextView mCancel = new TextView(getContext());
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setText("取消");
        mCancel.setTextColor(Color.WHITE);
        mCancel.setBackground(generateSeletor(generateDrable(0x55CCCCCC,childSpace),generateDrable(Color.LTGRAY,childSpace)));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(btnWidth,btnHeight);
        // Both buttons use this left margin to spread the spare width into three gaps. With
        // `tipsWidth` 1060 and `btnWidth` 210, the margin is 213 and about 214 is left on the
        // right.
        cancelParams.leftMargin = (tipsWidth - 2*btnWidth)/3;
        linearLayout4Btn.addView(mCancel,cancelParams);
        mCancel.setOnClickListener(v -> cancel());

        TextView mEnter = new TextView(getContext());
        mEnter.setGravity(Gravity.CENTER);
        mEnter.setText("上传");
        mEnter.setTextColor(Color.WHITE);
        mEnter.setBackground(generateSeletor(generateDrable(0x5533CCFF,childSpace),generateDrable(0xFF33CCFF,childSpace)));
        params = new LinearLayout.LayoutParams(btnWidth,btnHeight);
        params.leftMargin = cancelParams.leftMargin;
        linearLayout4Btn.addView(mEnter,params);
        mEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the caller's upload action runs.
                cancel();
                onThisClick.onClick(v);
            }
        });
        // Back presses are ignored, so the buttons are the only way to close the dialog.
        setCancelable(false);
        fullScreen();
    }

    private void fullScreen() {
        Window window = this.getWindow();
        // Display-cutout mode exists only from API 28 on, so older devices skip this layout setup.
        if (window!=null && Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private static GradientDrawable generateDrable(@ColorInt int color,float corner){
        GradientDrawable temp = new GradientDrawable();
        temp.setShape(GradientDrawable.RECTANGLE);
        temp.setColor(color);
        temp.setCornerRadius(corner);
        return temp;
    }

    private static StateListDrawable generateSeletor(Drawable select,Drawable unSelect){
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},select);
        drawable.addState(new int[]{},unSelect);
        return drawable;
    }

    private static class TipsSize {
        int tipsHeight = 0;
        int tipsWidth = 0;
        int imageViewWidth = 0;
        int imageViewHeight = 0;
    }

    private TipsSize getTipsSize(int maxWidth,int iw,int ih,int btnHeight){
        // The 30 covers the 10 px top margins of the image and of the button row, plus 10 px below
        // the buttons.
        int imageViewMinHeight = maxWidth-30-btnHeight;
        TipsSize tipsSize = new TipsSize(); //初始化
        proportionalScalingImage(tipsSize,maxWidth-20,0,iw,ih); //按宽度比例缩放
        // Falls back to height-driven scaling only when width-driven scaling makes the image
        // taller than the space left for it.
        if(tipsSize.imageViewHeight > imageViewMinHeight){
            proportionalScalingImage(tipsSize,0,imageViewMinHeight,iw,ih); //按高度比例缩放
        }

        tipsSize.tipsWidth = maxWidth;
        tipsSize.tipsHeight = tipsSize.imageViewHeight + 30 + btnHeight;

        return tipsSize;
    }

    private void proportionalScalingImage(TipsSize ts,int max_w,int max_h,int iw,int ih){
        // A zero `max_w` selects scaling by height. Integer division truncates, so 940*500/1000
        // gives exactly 470, while uneven ratios round down.
        if(max_w == 0){
            ts.imageViewHeight = max_h;
            ts.imageViewWidth = max_h*iw/ih;
        }else{
            ts.imageViewWidth = max_w;
            ts.imageViewHeight = max_w*ih/iw;
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            // Shows the window while it is non-focusable, applies the fullscreen and
            // hide-navigation flags, and then clears the flag so the buttons can take input.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

}
