/*
 * Keeps one shared object that sends upload, download and delete requests to a storage channel.
 * `init` loads the channel by reflection and falls back to a local implementation when loading
 * fails. The upload helpers turn local files or images into a map from remote path to bytes, and
 * each image adds a full-size and a small entry to that map. Gallery and camera helpers created in
 * `init` need the host activity's result and permission callbacks forwarded through this object.
 * Requests that come with no listener report to the listener set by `setCosListener`.
 */
package com.tellelix.cos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tellelix.cos.listener.IMidCosListener;
import com.tellelix.cos.listener.IMidDeleteCosListener;
import com.tellelix.cos.listener.IMidDownloadCosListener;
import com.tellelix.cos.listener.IMidUploadCosListener;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

//[location] com.tellelix.cos
/**
 * 命名：对象云存储
 */
public class MidCloudObjectStorage {
    /**
     * Created on the first `getInstances` call and reused after that. The gallery helper reaches
     * this same object through `getInstances` when its upload is confirmed.
     */
    private static MidCloudObjectStorage instances;

    /**
     * Stays null until `init` runs. Upload, download and delete all call `builder()` on it, so
     * `init` must come before any of them.
     */
    private MidBaseChannelCloudObjectStorage cos;
    private MidOpenGallery2Cos mOpenGallery2Cos;
    private MidTakePicture2Cos mTakePicture2Cos;
    /**
     * Used by `deleteImageByCos`, `downloadImageByCos` and `uploadImage2Cos`, and by `upload2cos`
     * whenever its listener argument is null. It stays null until `setCosListener` is called.
     */
    private IMidCosListener mCosListener;

    private MidCloudObjectStorage() {
    }

    /**
     * bitmap 2 bytes
     */
    private byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100, and these bytes are what gets uploaded for every image
        // entry.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
        return baos.toByteArray();
    }

    /**
     * Accepts null so callers can pass a stream that was never opened. A close error is printed
     * and swallowed so a `finally` block does not throw.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MidCloudObjectStorage getInstances(){
        if(instances == null){
            instances = new MidCloudObjectStorage();
        }
        return instances;
    }

    /**
     * Looks up the channel class by name and calls its single-`Context` constructor with the
     * activity. Any failure falls back to `MidCloudObjectStorageImpl`: a missing class, no
     * matching constructor, an exception thrown by the constructor, or a failed cast.
     */
    private MidBaseChannelCloudObjectStorage obtainChannelCloudObjectStorage(Activity activity){
        try {
            Class<?> cls = Class.forName("com.tellelix.cos.MidChannelCloudObjectStorage");
            Constructor<?> constructor = cls.getConstructor(Context.class);
            return (MidBaseChannelCloudObjectStorage) constructor.newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return new MidCloudObjectStorageImpl();
        }
    }

    /**
     * Returns null if the file cannot be opened or read fully.
     */
    private static byte[] readFile(File file){
        RandomAccessFile r = null;
        byte[] buffer = null;
        try {
            r = new RandomAccessFile(file, "r");
            //常规文件, 长度
            buffer = new byte[(int) r.length()];
            r.readFully(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            buffer = null;
        } finally {
            closeQuietly(r);
        }
        return buffer;
    }

    /**
     * 添加图片文件信息.
     *
     * @param path 图片路径
     */
    void addImageBytes(String playerId,Map<String, byte[]> bytesMap,String path) {
        Log.d("MS.cos.img.path","img path:"+path);
        addImageBytes(playerId,bytesMap,BitmapFactory.decodeFile(path));
    }

    void addImageBytes(String playerId,Map<String, byte[]> bytesMap,Bitmap source) {
        // A random UUID joined to the current milliseconds forms a base name that both entries
        // share. The full image and its small version therefore pair up, as
        // `/p1/<uuid>-<millis>.jpg` and `/p1/<uuid>-<millis>_min.jpg`.
        String uuid = UUID.randomUUID().toString()+"-"+System.currentTimeMillis();

        // Both versions are built from the same source bitmap, the large one with limits 2400 and
        // 1080 and the small one with 256 and 256.
        Bitmap bitmap = MidBitmapUtils.compressBitmap(source,2400,1080);
        bytesMap.put("/"+playerId+"/"+uuid+".jpg",bitmap2Bytes(bitmap));

        Bitmap bitmap2 = MidBitmapUtils.compressBitmapMin(source,256,256);
        bytesMap.put("/"+playerId+"/"+uuid+"_min.jpg",bitmap2Bytes(bitmap2));
    }
    /**
     * 删除COS指定文件
     *
     * @param cosPathList 待删除的cos path
     * @param bucket      文件所在的存储桶
     * @param region      文件所在的区域
     * @param exData      回传数据
     * @param deleteCosListener COS监听
     */
    public void deleteFileByCos(@NonNull List<String> cosPathList, @NonNull String bucket, @NonNull String region,String exData,
                                @NonNull IMidDeleteCosListener deleteCosListener) {
        // Every argument, the listener included, goes straight into the delete action before
        // `execute` runs.
        this.cos.builder().delete()
            .setBucket(bucket) //设置bucket
            .setRegion(region)  //设置bucket region
            .setExData(exData)
            .setObjectList(cosPathList) //设置待删除的cos path
            .setDeleteCosListener(deleteCosListener)
            .execute();//执行
    }

    /**
     * 删除COS指定文件
     *  @param cosPathList 待删除的cos path
     * @param bucket      文件所在的存储桶
     * @param region      文件所在的区域
     * @param exData      回传数据
     */
    public void deleteImageByCos(@NonNull List<String> cosPathList, @NonNull String bucket, @NonNull String region,String exData) {
        // Reports to the shared listener, which may still be null if `setCosListener` was never
        // called.
        deleteFileByCos(cosPathList,bucket,region,exData, mCosListener);
    }

    /**
     * 从云端下载文件
     *
     * @param cosPath  云端文件路径
     * @param bucket   文件所在的存储桶
     * @param region   文件所在的区域
     * @param savePathDir 本地保存的路径
     */
    public void downloadFileByCos(@NonNull String[] cosPath, @NonNull String bucket, @NonNull String region,@NonNull String savePathDir,String exData, @NonNull IMidDownloadCosListener downloadCosListener) {
        this.cos.builder().download()
                .setBucket(bucket)
                .setCosPaths(cosPath)//设置cos文件路径
                .setExData(exData)//附加数据
                .setSavePathDir(savePathDir)//设置本地保存的路径
                .setRegion(region)//设置bucket所在的地区
                .setDownloadCosListener(downloadCosListener).execute();//执行
    }
    /**
     * 从云端下载文件
     *
     * @param cosPath  云端文件路径
     * @param bucket   文件所在的存储桶
     * @param region   文件所在的区域
     * @param savePathDir 本地保存的路径
     * @param exData 附加数据
     */
    public void downloadImageByCos(@NonNull String[] cosPath, @NonNull String bucket, @NonNull String region,@NonNull String savePathDir,String exData) {
        downloadFileByCos(cosPath,bucket,region,savePathDir,exData, mCosListener);
    }


    /**
     * The channel is created before the two helpers, and both helpers keep the activity for later
     * dialogs and intents.
     */
    public void init(Activity activity) {
        //初始化并注册服务
        this.cos = obtainChannelCloudObjectStorage(activity);
        //openGallery 2 cos
        mOpenGallery2Cos = new MidOpenGallery2Cos(activity);
        //takePicture 2 cos
        mTakePicture2Cos = new MidTakePicture2Cos(activity);
    }

    /**
     * Results are passed to both helpers. The gallery helper ignores request codes other than its
     * own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mOpenGallery2Cos != null){
            mOpenGallery2Cos.onActivityResult(requestCode,resultCode,data);
        }
        if(mTakePicture2Cos != null){
            mTakePicture2Cos.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(mOpenGallery2Cos != null){
            mOpenGallery2Cos.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
        if(mTakePicture2Cos != null){
            mTakePicture2Cos.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    public void setCosListener(IMidCosListener mCosListener) {
        this.mCosListener = mCosListener;
    }

    /**
     * Does nothing until `init` has created the helper.
     */
    public void selectImage2Cos(String playerId,String bucket, String region, String exData) {
        if(mOpenGallery2Cos != null){
            mOpenGallery2Cos.selectImage2Cos(playerId,bucket,region,exData);
        }
    }

    public void takePicture2Cos(String playerId,String bucket, String region, String exData) {
        if(mTakePicture2Cos != null){
            mTakePicture2Cos.takePicture2Cos(playerId,bucket,region,exData);
        }
    }

    /**
     * upload  File 2 Cos
     *
     * @param file       待上传的本地文件
     * @param bucket 上传至云端的存储桶名称
     * @param region    存储桶所在的地区
     * @param uploadCosListener 上传监听接口
     */
    public void upload2Cos(String playerId,@NonNull File file, @NonNull String bucket, @NonNull String region, String exData, @NonNull IMidUploadCosListener uploadCosListener) {
        String name = file.getName();
        // The suffix is the text after the last dot. With no dot, `lastIndexOf` gives -1 and the
        // suffix becomes the whole name, so "a.png" gives "png" and "README" gives "README".
        String suffix = name.substring(name.lastIndexOf(".") + 1);
        String uuid = UUID.randomUUID().toString()+"-"+System.currentTimeMillis();

        Map<String, byte[]> bytesMap = new ArrayMap<>();
        // `readFile` may return null, and the result is put into the map as it comes.
        bytesMap.put("/"+playerId+"/"+uuid+"."+suffix,readFile(file));
        this.upload2cos(bytesMap,bucket,region,exData,uploadCosListener);
    }

    /**
     * upload  File 2 Cos
     *
     * @param pathList       待上传的本地文件绝对路径
     * @param bucket 上传至云端的存储桶名称
     * @param region    存储桶所在的地区
     */
    public void upload2CosPath(@NonNull List<String> pathList, @NonNull String bucket, @NonNull String region, @NonNull String bucketDirPath, String exData) {
        Map<String, byte[]> bytesMap = new ArrayMap<>();
        String uuid;
        for (String path : pathList) {
            File file = new File(path);
            // Paths that are missing, or that are directories, are skipped without notice.
            if(!file.isFile()){
                continue;
            }
            String name = file.getName();
            String suffix = name.substring(name.lastIndexOf(".") + 1);
            uuid = UUID.randomUUID().toString();
            String date = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(Calendar.getInstance().getTime());
            // The key is `bucketDirPath` + date + "_" + UUID + "." + suffix, and `bucketDirPath`
            // is joined directly, so it must end with a separator if one is wanted. The date has
            // one-second resolution. The UUID is cut at its last '-', which drops its final group.
            bytesMap.put(bucketDirPath+date+"_"+uuid.substring(0,uuid.lastIndexOf("-"))+"."+suffix,readFile(file));
        }
        // When no path was a file, nothing is uploaded and no listener is called. The null
        // listener is replaced by the shared one inside `upload2cos`.
        if(bytesMap.size() > 0){
            this.upload2cos(bytesMap,bucket,region,exData,null);
        }
    }

    /**
     * upload   2 Cos
     *
     * @param upBytesMap  upBytesMap
     * @param bucket      上传至云端的存储桶名称
     * @param region        存储桶所在的地区
     */
    public void upload2cos(@NonNull Map<String, byte[]> upBytesMap, @NonNull String bucket, @NonNull String region, String exData,IMidUploadCosListener uploadCosListener) {
        upload2cos(upBytesMap,bucket,region,exData,uploadCosListener,false);
    }
    /**
     * Package-private overload. The gallery helper calls it with `autoClean` true.
     */
    void upload2cos(@NonNull Map<String, byte[]> upBytesMap, @NonNull String bucket, @NonNull String region, String exData,IMidUploadCosListener uploadCosListener,boolean autoClean) {
        MidBaseChannelCloudObjectStorage.UploadAction uploadAction = cos.builder().upload()
            .setBytesMap(upBytesMap) //设置待上传的本地文件
            .setBucket(bucket)   //设置待上传的bucket
            .setRegion(region)    //设置bucket region
            .setUploadCosListener(uploadCosListener==null? mCosListener :uploadCosListener)
            .setExData(exData)
        ;
        // With `autoClean`, the action goes through `isSelect()` before `execute`; otherwise it
        // executes directly.
        if(autoClean){
            uploadAction.isSelect().execute();//执行
        }else{
            uploadAction.execute();//执行
        }
    }

    /**
     * upload  image 2 Cos
     *
     * @param pathList       待上传的本地文件绝对路径
     * @param bucket 上传至云端的存储桶名称
     * @param region    存储桶所在的地区
     */
    public void uploadImage2Cos(String playerId,@NonNull String bucket, @NonNull String region, @NonNull List<String> pathList, String exData) {
        // An empty list returns before any work, and no listener is called.
        if(pathList.size() <= 0) return;
        Map<String, byte[]> bytesMap = new ArrayMap<>();
        for (String path : pathList) {
            //添加图片文件信息
            addImageBytes(playerId,bytesMap,path);
        }
        this.upload2cos(bytesMap,bucket,region,exData,mCosListener);
    }

    /**
     * Fallback channel. `upload` reports false with an empty map, and `download` reports false
     * with empty lists. `delete` does nothing, so a delete listener is never called.
     */
    private static class MidCloudObjectStorageImpl extends MidBaseChannelCloudObjectStorage{

        @Override
        void upload(ActionParams actionParams) {
            if(actionParams.uploadCosListener != null) actionParams.uploadCosListener.onUpload(false,new HashMap<>(),"",false);
        }

        @Override
        void delete(ActionParams actionParams) {

        }

        @Override
        void download(ActionParams actionParams) {
            if(actionParams.downloadCosListener != null) actionParams.downloadCosListener.onDownload(false,new ArrayList<>(),new ArrayList<>(),"");
        }

    }

}
