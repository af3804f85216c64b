package com.tellelix.crop;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap scaling and saving for the crop page.
 */
public class MidCropTools {

    /**
     * Scales to w x h; a width or height of 0 or less keeps the bitmap as it is.
     */
    public static Bitmap shrinkImage(Bitmap bitmap, int w, int h) {
        if (w <= 0 || h <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Writes the bitmap to path, creating its folder: PNG for a ".png" path (keeps a circle's
     * transparent corners), else JPEG at the given quality. recycle frees the bitmap afterwards.
     */
    public static boolean savePhotoToSDCard(Bitmap bitmap, String path, int quality, boolean recycle) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
