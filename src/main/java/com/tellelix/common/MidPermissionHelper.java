/*
 * Matches permission results to the callback stored under their request code and reduces them to
 * one result code. The code is 0 when every permission flagged as required was granted, and -1
 * when one was denied but can be asked again or when no request was stored. It is -3 when a
 * required permission was denied and no rationale can be shown. The callback and request entry are
 * removed after each result, so a request code is answered only once.
 */
package com.tellelix.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限申请的工具类
 *
 */
public final class MidPermissionHelper {
    private static Activity activity;
    private static final Map<String, Boolean> dummyPermissions = new HashMap<>();
    private final static SparseArray<PermissionResultCallback> callbacks = new SparseArray<>();
    /**
     * Per request code, each permission of that request mapped to whether its denial counts as a
     * failure.
     */
    private final static SparseArray<Map<String, Boolean>> permissionRequests = new SparseArray<>();

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        final PermissionResultCallback callback = callbacks.get(requestCode, null);
        if (callback != null) {
            final Map<String, Boolean> permissionRequest = permissionRequests.get(requestCode, null);
            int resultCode = -1;
            if (permissionRequest != null) {
                resultCode = 0;
                // Stops at the first required permission that was denied; denials of permissions
                // mapped to false or not listed leave the code at 0. Example: CAMERA true and
                // LOCATION false, with only LOCATION denied, gives 0.
                for (int i = 0, len = grantResults.length; i < len; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        final String permission = permissions[i];
                        if (permissionRequest.containsKey(permission)
                                && permissionRequest.get(permission)) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                resultCode = -1;
                            } else {
                                //返回-3：已设置「禁止再询问」选项
                                resultCode = -3;
                            }
                            break;
                        }
                    }
                }
            } else {
                resultCode = -1;
            }
            callback.onResult(resultCode);
            permissionRequests.delete(requestCode);
            callbacks.delete(requestCode);
        }
    }

    public interface PermissionResultCallback {
        void onResult(int resultCode);
    }
}
