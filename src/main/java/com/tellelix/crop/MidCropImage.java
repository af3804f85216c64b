/*
 * Starts an image pick from the gallery or camera and routes the result into MidCropActivity.
 * selectImage saves the crop settings and listener in static fields, creates the output directory
 * and launches the source for a result. The host Activity must then pass requestCode and data from
 * its onActivityResult to onImageSelected. That method decodes the picked image into
 * Parameter.bitmap and starts the crop screen, or else reports "error" to the listener. Because
 * Parameter is static, only one crop flow can be in progress at a time.
 */
package com.tellelix.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

public class MidCropImage {

    public static final int  SOURCE_ALBUM      = 0x1;
    public static final int  SOURCE_CAMERA      = 0x2;

    /**
     * Only these two codes are handled; onImageSelected ignores any other code without reporting.
     */
    private final int REQUEST_CODE_ALBUM = 12111;
    private final int REQUEST_CODE_CAMERA   = 12112;
    private final Activity mActivity;

    public MidCropImage(Activity activity) {
        mActivity = activity;
    }

    private void createDir(String dirPath) {
        File file = new File(dirPath);
        if(!file.exists()){
            if(file.mkdirs()) {
                Log.d("MS.Crop", "mkdirs success: " + dirPath);
            }
        }
    }

    public void onImageSelected(int requestCode, Intent data){
        ContentResolver cr = mActivity.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory treats values below 1 as 1, so the image decodes at full size.
        options.inSampleSize = 0;
        options.inTempStorage = new byte[5 * 1024];// 设置5KB的临时存储空间
        if (data != null) {
            try {
                switch (requestCode){
                    case REQUEST_CODE_ALBUM:{
                        Uri uri = data.getData();
                        if(uri != null){
                            try (InputStream in = cr.openInputStream(uri)) {
                                // Decoded into the shared static slot that MidCropActivity reads;
                                // the stream closes before that activity starts.
                                Parameter.bitmap = BitmapFactory.decodeStream(in, null, options);
                            }
                            Intent intent=new Intent(mActivity, MidCropActivity.class);
                            // MidCropActivity reads Parameter directly; this extra is simply
                            // carried along.
                            intent.putExtra("ImgPath", Parameter.imgPath);
                            mActivity.startActivity(intent);
                        }else{
                            MidListener.CropListenerResult("error");
                        }
                        break;
                    }

                    case REQUEST_CODE_CAMERA:{
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Without EXTRA_OUTPUT the camera app returns only a small thumbnail
                            // under the "data" extra, so cropping starts from that.
                            Parameter.bitmap = (Bitmap) bundle.get("data");
                            Intent intent=new Intent(mActivity, MidCropActivity.class);
                            intent.putExtra("ImgPath", Parameter.imgPath);
                            mActivity.startActivity(intent);
                        }else{
                            MidListener.CropListenerResult("error");
                        }
                        break;
                    }
                }
            }catch (Exception e){
                // Any failure here, including decoding or starting the activity, is reported as
                // "error".
                e.printStackTrace();
                MidListener.CropListenerResult("error");
            }
        }else{
            MidListener.CropListenerResult("error");
        }
    }

    /*
    *  选择图片 并裁剪
     */
    public void selectImage(int source, String imgPath, boolean isCircle, int w , int h, int quality, MidCropListener cropListener) {
        Parameter.imgPath = imgPath;
        Parameter.quality = quality;
        // imgPath must contain '/'. With none, lastIndexOf gives -1 and substring throws. For
        // example, "/a/b/c.jpg" creates "/a/b".
        String dirPath = imgPath.substring(0, imgPath.lastIndexOf('/'));
        createDir(dirPath);
        Parameter.isCircle = isCircle;
        Parameter.h = h;
        Parameter.w = w;
        // Stored statically so that the crop screen can report to it after this call has returned.
        MidListener.cropListener = cropListener;
        switch (source){
            case SOURCE_ALBUM:{
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                mActivity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                break;
            }
            case SOURCE_CAMERA:{
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                break;
            }
            default:{
                MidListener.CropListenerResult("error");
                break;
            }
        }
    }

    /**
     * Process-wide settings shared by MidCropImage and MidCropActivity. They are set by
     * selectImage and onImageSelected and read by the crop screen.
     */
    public static class Parameter {
        public static boolean isCircle = true;//是否是圆形
        public static int w;
        public static int h;
        public static Bitmap bitmap;
        public static String imgPath;
        public static int quality = 100;
    }
}
