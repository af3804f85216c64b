/*
 * Asks for Android runtime permissions and reports one integer result code to a caller-supplied
 * handler. Each request gets a request code; its handler and permission map, where the Boolean
 * marks a permission as required (true) or optional (false), are kept under that code until
 * onRequestPermissionsResult, which must be forwarded from the activity, reads the grants and
 * calls the handler once. The built-in default set lists only optional permissions, and any
 * optional permission the user denies is dropped from that set. Two dialogs either re-ask for the
 * default set or send the user to the app's system settings page, and both can finish the
 * activity.
 */
package com.selvora.xianjian;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class QiQuRequestPermission {
    /**
     * Body text of the warning dialog that sends the user to settings.
     */
    private static final String PERMISSION_WARING_TIPS = "请前往设置中手动打开相关权限，否则功能无法正常运行！";
    /**
     * Result codes: 0 means every required permission was granted, and the negative values are
     * failures.
     */
    public static final int PERMISSION_NOT_EMPTY = -2;
    public static final int REFUSE = -1;
    public static final int SUCCESS = 0;
    public static final int PROHIBIT = -3;
    /**
     * Default set of permission to necessity, filled lazily and shrunk as optional permissions are
     * denied.
     */
    private final Map<String, Boolean> defaultPermissions = new HashMap<>();
    /**
     * Pending handlers and permission maps, keyed by request code and removed once the result
     * arrives.
     */
    private final SparseArray<RequestPermissionHandler> requestPermissionHandlers = new SparseArray<>();
    private final SparseArray<Map<String, Boolean>> permissions = new SparseArray<>();
    /**
     * Static, so codes stay unique across all instances in the process.
     */
    private static int minRequestCode = 20000;
    private Activity activity;

    public interface RequestPermissionHandler {
        void onResult(int code);
    }

    public QiQuRequestPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * All three are marked optional, so a request for this set alone finishes with SUCCESS even if
     * some are denied.
     */
    private void addDefaultPermissions() {
        defaultPermissions.put(Manifest.permission.READ_PHONE_STATE, false);
        defaultPermissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        defaultPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
    }

    /**
     * Pre-increments, so the first code is 20001, then 20002, and so on.
     */
    private static int getRequestCode() {
        return ++minRequestCode;
    }

    private void goIntentSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
        // Starting the settings screen can throw, for example when no activity handles the intent;
        // the error is only printed.
        try {
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPermissionTipsConfirm(AlertDialog.Builder dialog, final RequestPermissionHandler handler) {
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks again for whatever is left in the default set; if it has been emptied, the
                // handler gets PERMISSION_NOT_EMPTY.
                requestPermission(defaultPermissions, handler);
            }
        });
    }

    private void setPermissionTipsExit(AlertDialog.Builder dialog) {
        dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }

    /**
     * Only denied permissions that appear in the stored map affect the result; permissions missing
     * from it are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionHandler rpm = this.requestPermissionHandlers.get(requestCode, null);
        if (rpm != null) {
            Map<String, Boolean> permissionMap = this.permissions.get(requestCode, null);
            if (permissionMap != null) {
                int ret = 0;
                for (int i = 0, len = grantResults.length; i < len; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        String item = permissions[i];
                        if (permissionMap.containsKey(item)) {
                            Boolean necessity = permissionMap.get(item);
                            // A required permission that can still show a rationale was just
                            // refused; if no rationale can be shown, it is treated as blocked.
                            if (necessity != null && necessity) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, item)) {
                                    // PROHIBIT wins over REFUSE whatever the order: one blocked
                                    // and one merely refused permission give -3.
                                    if (ret != PROHIBIT) ret = REFUSE;
                                } else {
                                    ret = PROHIBIT;
                                }
                            } else {
                                // A denied optional permission is not asked for again
                                defaultPermissions.remove(item);
                            }
                        }
                    }
                }
                this.permissions.delete(requestCode);
                rpm.onResult(ret);
            } else rpm.onResult(REFUSE);
            this.requestPermissionHandlers.delete(requestCode);
        }
    }

    public void requestPermission(int requestCode, Map<String, Boolean> permissions, RequestPermissionHandler handler) {
        // Below API 23 permissions are granted at install time, so the handler gets SUCCESS at
        // once.
        if (Build.VERSION.SDK_INT < 23) {
            handler.onResult(SUCCESS);
        } else {
            // An empty map stores nothing and never reaches the system dialog.
            if (permissions.size() > 0) {
                this.requestPermissionHandlers.put(requestCode, handler);
                this.permissions.put(requestCode, permissions);
                Set<String> set = permissions.keySet();
                ActivityCompat.requestPermissions(this.activity, set.toArray(new String[0]), requestCode);
            } else {
                handler.onResult(PERMISSION_NOT_EMPTY);
            }
        }
    }

    public void requestPermission(RequestPermissionHandler handler) {
        // Refills the defaults only when the set is empty, which also restores optional
        // permissions dropped after earlier denials.
        if (this.defaultPermissions.size() < 1) {
            this.addDefaultPermissions();
        }
        this.requestPermission(this.defaultPermissions, handler);
    }

    public void requestPermission(Map<String, Boolean> permissions, RequestPermissionHandler handler) {
        // Each call takes a fresh code, so concurrent requests keep separate handlers.
        this.requestPermission(getRequestCode(), permissions, handler);
    }

    public void showPermissionTips(String tips, RequestPermissionHandler handler) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Not cancelable, so the user must either re-ask or exit.
        dialog.setMessage(tips).setCancelable(false);
        setPermissionTipsConfirm(dialog, handler);
        setPermissionTipsExit(dialog);
        dialog.create().show();
    }

    public void showPermissionWaringDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle("警告！")
                .setMessage(PERMISSION_WARING_TIPS)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen is opened before the activity is finished, so the
                        // user lands in settings to grant the permissions by hand.
                        goIntentSetting();
                        activity.finish();
                    }
                }).show();
    }
}
