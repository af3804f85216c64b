package com.tellelix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按名称取资源：图片为 assets/ms/user/drawable/ 下的文件，文字为 Android 字符串资源
 */
public final class ResourceManager {
    private static final String DRAWABLE_DIR = "ms/user/drawable/";
    private static ResourceManager instance;
    private final Context context;

    private ResourceManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager(context);
        }
        return instance;
    }

    /**
     * 名称为空或文件不存在时返回 null
     */
    public Drawable getDrawable(String fileName) {
        Bitmap bitmap = loadBitmap(fileName);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public Drawable getDrawable(String fileName, int width, int height) {
        Bitmap bitmap = loadBitmap(fileName);
        return bitmap == null ? null
                : new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public String getString(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private Bitmap loadBitmap(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        try (InputStream in = context.getAssets().open(DRAWABLE_DIR + fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
