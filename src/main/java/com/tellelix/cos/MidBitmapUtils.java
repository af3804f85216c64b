/*
 * Android bitmap helpers: three matrix-based resizes with different fitting rules, a JPEG
 * quality-reduction loop, rounded-corner masking and thumbnail extraction. Each public method
 * takes a source Bitmap and returns a new one, the source itself when no resize is needed, or null
 * when rounding fails.
 */
package com.tellelix.cos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MidBitmapUtils {

    /**
     * 按比例缩放图片,最后大小不超过参数传入的宽高
     */
    public static  Bitmap compressBitmap(Bitmap beforBitmap, double newWidth, double newHeight){
        // Sizes are read as floats so the scale ratios below are not truncated by integer
        // division.
        float beforeWidth = beforBitmap.getWidth();
        float beforeHeight = beforBitmap.getHeight();

        // When both sides are already inside the bounds, the caller gets back the very instance it
        // passed in.
        if(beforeWidth <= newWidth && beforeHeight <= newHeight){
            return beforBitmap;
        }

        float scaleWidth = (float) newWidth / beforeWidth;
        float scaleHeight = (float) newHeight / beforeHeight;

        // Picks the smaller ratio so both sides fit; e.g. 400x200 into 100x100 gives ratios 0.25
        // and 0.5, so the scale is 0.25 and the result is 100x50.
        float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
        Log.d("BitmapUtils", "before["+beforeWidth+", "+beforeHeight+"]" +" max["+newWidth+", "+newHeight+"] scale:"+scale);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(beforBitmap, 0, 0, (int)beforeWidth, (int)beforeHeight, matrix, true);
    }

    /**
     * 按比例缩放图片
     */
    public static  Bitmap compressBitmap1(Bitmap beforeBitmap, double newWidth, double newHeight){
        float beforeWidth = beforeBitmap.getWidth();
        float beforeHeight = beforeBitmap.getHeight();

        float scaleWidth, scaleHeight;
        if(beforeWidth > beforeHeight){
            scaleWidth = (float) newWidth / beforeWidth;
            scaleHeight = (float) newHeight / beforeHeight;
        }else{
            // For a source that is not wider than tall, the bounds are swapped against the sides:
            // 200x400 into 100x50 scales x by 100/400 and y by 50/200, giving 50x100. X and y
            // scale independently, so the aspect ratio is kept only when the bounds match it.
            scaleWidth = (float) newWidth / beforeHeight;
            scaleHeight = (float) newHeight / beforeWidth;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(beforeBitmap, 0, 0, (int)beforeWidth, (int)beforeHeight, matrix, true);
    }

    /**
     * 按比例缩放图片
     */
    public static  Bitmap compressBitmapMin(Bitmap beforBitmap, double newWidth, double newHeight){
        float beforeWidth = beforBitmap.getWidth();
        float beforeHeight = beforBitmap.getHeight();

        // Returns the input if either side is already at or under its bound, so this method never
        // upscales.
        if(beforeWidth <= newWidth || beforeHeight <= newHeight) {
            return beforBitmap;
        }

        float scaleWidth = (float) newWidth / beforeWidth;
        float scaleHeight = (float) newHeight / beforeHeight;

        // Takes the larger ratio so the result covers both bounds rather than fitting inside them:
        // 400x200 into 100x100 gives ratios 0.25 and 0.5, so the scale is 0.5 and the result is
        // 200x100.
        float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(beforBitmap, 0, 0, (int)beforeWidth, (int)beforeHeight, matrix, true);
    }

    /**
     * 按质量压缩图片
     */
    private static Bitmap compressImage(Bitmap beforeBitmap) {
        int quality = 100;// 压缩后的图片,0-100
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap compressedBitmap = null;
        if (beforeBitmap != null) {
            // The first encode is at full quality; quality only begins to drop inside the loop.
            beforeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // 当压缩后的图片大小大于100kb,重新压缩
            while (baos.toByteArray().length / 1024 > 100) {
                // Each pass discards the previous bytes, re-encodes at the current quality and
                // then lowers it by 10. The loop stops once the size in KB, using integer
                // division, is at most 100, so 100.9 KB counts as 100 and stops.
                baos.reset();
                beforeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }

            // The smaller JPEG bytes are decoded back into a Bitmap; a null input skips all of
            // this and returns null.
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    baos.toByteArray());
            compressedBitmap = BitmapFactory.decodeStream(bais);
        }
        return compressedBitmap;
    }

    /**
     * 生成圆角bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPix) {
        try{
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the ARGB_8888 canvas to fully transparent so the corners outside the rounded
            // rect stay see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPix, roundPix, paint);

            // SRC_IN keeps the source bitmap only where the opaque rounded rect was drawn, so
            // 0xff424242 acts only as the mask and never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // A null source rect draws the whole bitmap into rect, which is the same size, so no
            // scaling happens.
            canvas.drawBitmap(bitmap, null, rect, paint);
            return output;
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached only when drawing throws; callers get null instead of an exception.
        return null;
    }

    /**
     * 生成缩略图
     */
    public static Bitmap getThumbnail(Bitmap beforeBitmap, int width, int height) {
        // extractThumbnail scales and center-crops the source to exactly width by height.
        return ThumbnailUtils.extractThumbnail(beforeBitmap, width, height);
    }
}
