/*
 * Stacks a zoomable image view under a MidCropBorderView overlay, both filling this layout, and
 * keeps their horizontal padding in step. The default 60 dp padding is converted to pixels once
 * and given to both children. clip and setBitmap pass straight through to the image view.
 */
package com.tellelix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

public class MidCropLayout extends RelativeLayout {

    /*
    *  剪切层
    * */
    private final MidCropZoomImageView mZoomImageView;

    /*
    *  裁剪框左右边距
    * */
    private int mHorizontalPadding = 60;

    public MidCropLayout(Context context) {
        this(context, null, false);
    }

    public MidCropLayout(Context context, AttributeSet attrs, boolean isCircle) {
        super(context, attrs);
        View mClipBorderView;
        // 控件
        mZoomImageView = new MidCropZoomImageView(context);
        mClipBorderView = new MidCropBorderView(context, isCircle);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Add order matters: the image goes first so the border draws on top, and
        // setHorizontalPadding finds the border as child 1.
        this.addView(mZoomImageView, lp);
        this.addView(mClipBorderView, lp);

        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mHorizontalPadding, getResources().getDisplayMetrics());
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        ((MidCropBorderView) mClipBorderView).setHorizontalPadding(mHorizontalPadding);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * 对外公布设置边距的方法
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        // Takes pixels, with no dp conversion.
        this.mHorizontalPadding = mHorizontalPadding;
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        ((MidCropBorderView) getChildAt(1)).setHorizontalPadding(mHorizontalPadding);
    }

    public Bitmap clip(boolean isCircle) {
        return mZoomImageView.clip(isCircle);
    }

    public void setBitmap(Bitmap bitmap) {
        mZoomImageView.setImageBitmap(bitmap);
    }
}
