/*
 * Lets the user pick an image from the system picker and uploads it. `selectImage2Cos` stores the
 * target, asks for read permission on API 23 and above, then opens a `GET_CONTENT` picker. The
 * host's `onActivityResult` and `onRequestPermissionsResult`, forwarded through
 * `MidCloudObjectStorage`, drive the rest. A returned Uri is resolved to a file path, decoded and
 * previewed in `MidCosSelectImageTips`. Confirming builds the full and small image entries and
 * uploads them through the singleton with `autoClean` true and no listener, so the shared listener
 * receives the result.
 */
package com.tellelix.cos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;

//[location] com.tellelix.cos

/**
 * 命名：相册选图达到上传目的
 */
public class MidOpenGallery2Cos {
    private static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * These request codes are matched in the result callbacks below, so the host activity must not
     * use them for its own requests.
     */
    private static final int MID_OPEN_GALLERY_REQUEST_CODE = 0xf6f5;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 0xf6f6;
    private static final String READ_EXTERNAL_STORAGE_TIPS = "上传文件需要读取权限以便获取需要上传的图片，是否授权？";
    private final Activity mActivity;
    /**
     * These fields keep the target from the last `selectImage2Cos` call and are read only when the
     * user confirms the upload.
     */
    private String exData;
    private String region;
    private String bucket;
    private String playerId;

    MidOpenGallery2Cos(Activity activity) {
        mActivity = activity;
    }

    /**
     * 通过Uri获取路径
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // Reads the `DATA` column of the first row, and returns null when there is no cursor or no
        // row.
        Cursor cursor = mActivity.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 从相册返回的Intent中解析图片路径
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String handleImageOnKitKat(Intent data) {
        //初始化路径
        String imagePath = null;
        //获取Uri
        Uri uri = data.getData();
        // A result without a Uri yields null, and `onActivityResult` then stops.
        if (uri == null) return imagePath;
        //判断一下当前的Uri是不是document类型
        if (DocumentsContract.isDocumentUri(mActivity, uri)) {
            //如果是Document类型的Uri，就通过document id来处理。
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                //如果Authority是media,解析出Uri中真实的id，并且通过MediaStore.Images.Media.EXTERNAL_CONTENT_URI获取真是路径
                String s[] = docId.split(":");
                String id = s[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                //如果Authority是downloads，通过下载内容Uri获取路径
                if (TextUtils.isDigitsOnly(docId)) {
                    // A purely numeric downloads id is appended to the public downloads content
                    // Uri and then queried.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    imagePath = getImagePath(contentUri, null);
                } else {
                    // Newer versions name the file itself ("raw:/path") or another provider's row
                    // ("msf:42"); the latter is read through the document Uri.
                    imagePath = docId.startsWith("raw:") ? docId.substring(4) : getImagePath(uri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果不是document类型的Uri，则通过普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //如果是file类型的Uri,直接获取图片对应的路径
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * openGallery
     */
    private void openGallery() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        // The choice comes back to the host activity under `MID_OPEN_GALLERY_REQUEST_CODE`.
        mActivity.startActivityForResult(intent, MID_OPEN_GALLERY_REQUEST_CODE);
    }

    /**
     * request read external storage permission
     */
    private boolean requestReadExternalStoragePermission() {
        // Returns true at once when access is already granted. Otherwise it shows an explanation
        // and returns false. Confirming requests the permission, and a grant reopens the picker
        // through `onRequestPermissionsResult`, while Cancel ends the flow.
        if (ContextCompat.checkSelfPermission(mActivity,READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(READ_EXTERNAL_STORAGE_TIPS)
                    .setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 申请读取权限
                    ActivityCompat.requestPermissions(mActivity, new String[]{READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Other request codes and cancelled picks are ignored.
        if (requestCode == MID_OPEN_GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            //解析选中图片的路径
            String handleImageOnKitKat = handleImageOnKitKat(data);
            if (TextUtils.isEmpty(handleImageOnKitKat)) return;
            // The whole file is decoded only for the preview. An undecodable file ends the flow
            // without a callback.
            Bitmap bitmap = BitmapFactory.decodeFile(handleImageOnKitKat);
            if(bitmap == null) return;
            MidCosSelectImageTips midCosSelectImageTips = new MidCosSelectImageTips(mActivity, bitmap, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, byte[]> bytesMap = new ArrayMap<>();
                    //添加图片文件信息
                    MidCloudObjectStorage.getInstances().addImageBytes(playerId,bytesMap,handleImageOnKitKat);
                    //upload 2 cos
                    MidCloudObjectStorage.getInstances().upload2cos(bytesMap,bucket,region,exData,null,true);
                }
            });
            midCosSelectImageTips.show();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Only the first result is checked, and a denial ends the flow silently.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        }
    }

    public void selectImage2Cos(String playerId,String bucket, String region, String exData) {
        //初始化buckets
        this.bucket = bucket;
        this.playerId = playerId;
        this.exData = exData;
        this.region = region;

        //如果系统版本>= 6.0 需要请求读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&!requestReadExternalStoragePermission()) return;
        //打开相册
        openGallery();
    }
}
