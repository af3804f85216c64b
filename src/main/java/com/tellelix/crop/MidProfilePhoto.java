package com.tellelix.crop;

import android.app.Activity;
import android.content.Intent;

import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.cos.listener.IMidUploadCosListener;

import java.io.File;
import java.util.HashMap;

/**
 * Profile photo: pick from the album or the camera, crop, save, then upload to cloud storage.
 */
public class MidProfilePhoto {
    private static final int REQUEST_CODE_ALBUM = 12111;
    private static final int REQUEST_CODE_CAMERA = 12112;
    private static MidProfilePhoto instance;
    private MidCropImage pending;

    public static MidProfilePhoto getInstance() {
        if (instance == null) {
            instance = new MidProfilePhoto();
        }
        return instance;
    }

    public void update(Activity activity, final MidProfilePhotoParams params, final IMidUploadCosListener listener) {
        pending = new MidCropImage(activity);
        pending.selectImage(params.source, params.imgPath, params.isCircle, params.w, params.h, params.quality, new MidCropListener() {
            @Override
            public void OnResultListener(String result) {
                pending = null;
                if ("success".equals(result)) {
                    MidCloudObjectStorage.getInstances().upload2Cos(params.playerId, new File(params.imgPath),
                            params.bucket, params.region, params.exData, listener);
                } else {
                    listener.onUpload(false, new HashMap<String, String>(), params.exData, false);
                }
            }
        });
    }

    /**
     * The picked image comes back here from the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pending != null && (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA)) {
            pending.onImageSelected(requestCode, data);
        }
    }
}
