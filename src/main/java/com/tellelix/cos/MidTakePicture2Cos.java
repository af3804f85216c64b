/*
 * Takes one photo with the system camera and, once the user confirms a preview, hands it to
 * MidCloudObjectStorage for upload. takePicture2Cos stores the upload target. On Android M and
 * above it may first show a prompt and request runtime permissions, then openCamera has the camera
 * write into a new cache file. The host Activity must forward its onRequestPermissionsResult and
 * onActivityResult calls here. The first resumes openCamera once every permission is granted, and
 * the second decodes the file at imageUri and shows the confirmation. Target fields and imageUri
 * are single instance state, so only one capture is tracked at a time.
 */
package com.tellelix.cos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MidTakePicture2Cos {

    /**
     * These codes only need to differ from other codes the host Activity uses, because each
     * callback here returns early on any other code.
     */
    private final static int  MID_OPEN_CAMERA_REQUEST_CODE   = 0x0f6f4;
    private final static int  ACCESS_CAMERA_REQUEST_CODE     = 0x0f6f7;
    private final static String ACCESS_CAMERA_TIPS     = "拍摄照片需要访问相机和写入权限，是否授权？";

    private final Activity mActivity;
    /**
     * The upload target is set by takePicture2Cos and read only later in confirmUpload, after the
     * camera round trip. A second takePicture2Cos call before confirmation overwrites it.
     */
    private String bucket;
    private String playerId;
    private String region;
    private String exData;
    /**
     * Set by openCamera and read by onActivityResult to locate the captured file.
     */
    private Uri imageUri;

    MidTakePicture2Cos(Activity activity) {
        mActivity = activity;
    }

    /*
    *  上传确认提示
    * */
    private void confirmUpload(final Bitmap bitmap){
        MidCosSelectImageTips midCosSelectImageTips = new MidCosSelectImageTips(mActivity, bitmap, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty map goes to addImageBytes with the player id and bitmap. That same map
                // object is then passed to upload2cos with the stored target.
                ArrayMap<String, byte[]> imagesBytes = new ArrayMap<>();
                MidCloudObjectStorage.getInstances().addImageBytes(playerId, imagesBytes, bitmap);
                MidCloudObjectStorage.getInstances().upload2cos(imagesBytes, bucket, region, exData, null,true);
            }
        });

        midCosSelectImageTips.show();
    }

    /*
    *  调用相机拍摄
    * */
    private void openCamera(){
        // The file name is a timestamp in the app's external cache dir. Any leftover file with
        // that name is replaced by an empty one for the camera to fill.
        File file = new File(mActivity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".take.picture.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to imageUri rather than return a
        // thumbnail in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mActivity.startActivityForResult(intent, MID_OPEN_CAMERA_REQUEST_CODE);
    }

    /*
    *  6.0以上版本，判断权限
    * */
    private boolean requestAccessCameraPermission(){
        // Collects only the permissions not yet granted; an empty list means the camera can open
        // right away.
        final List<String> requestPermissionsStrings = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionsStrings.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionsStrings.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Returning false stops takePicture2Cos. The camera then opens only through
        // onRequestPermissionsResult, after the user confirms the prompt and grants everything.
        // Cancel just closes the dialog.
        if (requestPermissionsStrings.size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(ACCESS_CAMERA_TIPS).setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ActivityCompat.requestPermissions(mActivity, requestPermissionsStrings.toArray(new String[0]), ACCESS_CAMERA_REQUEST_CODE);
                }
            });

            builder.setNegativeButton("取消", null);
            builder.create().show();
            return  false;
        }

        return true;
    }

    /*
    *  在回调中处理上传
    * */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode != MID_OPEN_CAMERA_REQUEST_CODE){
            return;
        }

        Bitmap bitmap = null;
        // Reads whatever the camera wrote. If decoding fails, bitmap stays null and the flow ends
        // without a preview.
        try (InputStream in = mActivity.getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(null == bitmap) return;

        confirmUpload(bitmap);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(ACCESS_CAMERA_REQUEST_CODE != requestCode){
            return;
        }

        // Any denied entry aborts, so the camera opens only when every requested permission was
        // granted.
        for (int grant : grantResults) {
            if (PackageManager.PERMISSION_GRANTED != grant) {
                return;
            }
        }

        openCamera();
    }

    public void takePicture2Cos(String aid, String bucket, String region, String exData){
        this.bucket = bucket;
        this.playerId = aid;
        this.exData = exData;
        this.region = region;

        // Runtime permissions exist only from Android M. Older versions were granted them at
        // install and go straight to the camera.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!requestAccessCameraPermission()) return;
        }

        openCamera();
    }

}
