/*
 * Draws the dimmed overlay and white frame over the crop image, as either a circle or a centered
 * square chosen at construction. Circle mode first paints a cached full-size bitmap: a translucent
 * black fill with an XOR circle that thins the dimming inside. Each draw then copies that bitmap
 * and strokes the outline. Square mode draws four translucent rectangles around the frame plus its
 * outline every time. The frame width is the view width minus mHorizontalPadding on each side, a
 * value MidCropLayout supplies.
 */
package com.tellelix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class MidCropBorderView extends View
{
    private final Paint mPaint;
    private final Paint mPaintRect;                             //用于画长方边框的画笔
    private Paint mPaintCirle;                                  //时剪切圆形的时候有用
    private Bitmap mBgBitmap;                                   //如果裁剪的是圆形的，想出现图形外面透明的效果用这个的时候必须用到
    /*
    *  背景位图的绘制区域
    * */
    private RectF mRect;
    /*
    *  裁剪框左右各空出来多少宽度出来
    * */
    private int mHorizontalPadding;
    private final boolean isCircle ;




    public MidCropBorderView(Context context)
    {
        this(context, null,false);
    }

    public MidCropBorderView(Context context, boolean isCircle) {
        this(context, null,isCircle);
    }

    public MidCropBorderView(Context context, AttributeSet attrs,boolean isCircle)
    {
        this(context, attrs, 0,isCircle);
    }

    /**
     * Every other constructor delegates here, and isCircle cannot change afterwards.
     */
    public MidCropBorderView(Context context, AttributeSet attrs, int defStyle,boolean isCircle)
    {
        super(context, attrs, defStyle);
        this.isCircle=isCircle;
        mPaintRect = new Paint();
        // Alpha 185 of 255 dims the image outside the frame while keeping it visible.
        mPaintRect.setARGB(185, 0, 0, 0);
        if(isCircle){
            mPaintCirle = new Paint();
            mPaintCirle.setStrokeWidth((getWidth() - mHorizontalPadding*2)/2.0F);
            mPaintCirle.setARGB(255, 0, 0, 0);
            // XOR with an opaque source turns the fill alpha a into 255 - a inside the circle; for
            // example, 185 becomes 70, so the image shows through more brightly there.
            mPaintCirle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR)); //设置不想交时的模式

        }
        mPaintRect.setStyle(Paint.Style.FILL);//设置填充
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        // The 2 dp outline is converted to pixels for the screen density.
        mPaint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2, getResources().getDisplayMetrics()));

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(isCircle) {
            cricleDraw(canvas);
        } else{
            rectDraw(canvas);
        }
    }

    private void cricleDraw(Canvas canvas) {
        // Built on the first draw because the view size is not known in the constructor; later
        // draws reuse it.
        if(mBgBitmap==null){
            mBgBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(mBgBitmap);
            mRect = new RectF(0, 0, getWidth(), getHeight());
            canvas1.drawRect(mRect, mPaintRect);
            // The hole radius is half the width minus the padding, the same as the outline drawn
            // below.
            canvas1.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, getWidth() / 2.0F - mHorizontalPadding, mPaintCirle);
        }
        canvas.drawBitmap(mBgBitmap, null, mRect, new Paint());
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, getWidth() / 2.0F - mHorizontalPadding, mPaint);

    }

    private void rectDraw(Canvas canvas) {
        // For example, width 1080, padding 180 and height 1920 give borderW 720 and border2H 600,
        // so the frame spans (180,600) to (900,1320). Each dim rectangle runs to one corner, so
        // together they tile the outside without overlap.
        int borderW = getWidth() - mHorizontalPadding * 2;

        int border2H = (getHeight() - borderW) / 2;
        //左
        canvas.drawRect(0, 0, mHorizontalPadding,getHeight()-border2H, mPaintRect);
        //右
        canvas.drawRect(getWidth() - mHorizontalPadding,border2H, getWidth(), getHeight(), mPaintRect);
        //上
        canvas.drawRect(mHorizontalPadding, 0, getWidth(), border2H, mPaintRect);
        //下
        canvas.drawRect( 0,getHeight() - border2H,getWidth()- mHorizontalPadding, getHeight(), mPaintRect);
        //边框
        canvas.drawRect(mHorizontalPadding, border2H, mHorizontalPadding + borderW, border2H + borderW, mPaint);
    }



    /**
     * Expects pixels; MidCropLayout passes its dp value already converted.
     */
    public void setHorizontalPadding(int mHorizontalPadding)
    {
        this.mHorizontalPadding = mHorizontalPadding;
    }
}
