/*
 * Static helpers for spinner, toast, alert and confirm dialogs, all built on one shared MidDialog
 * that init creates from a context. Every helper takes its context from that shared instance, so
 * init must run before any of them; only the progress methods check that it exists. Alert-style
 * dialogs cannot be cancelled and are shown through DeviceUtils.showFullScreenDialog. Exit choices
 * are reported as MidResult codes, 0 for confirm or exit and -1 for cancel.
 */
package com.tellelix.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tellelix.entity.result.MidResult;

public class MidDialog extends ProgressDialog {
    /**
     * Serves both as the shared spinner and as the source of the context for every other dialog
     * and toast.
     */
    private static MidDialog progressDialog;

    private MidDialog(Context context) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
    }

    public static void init(Context context) {
        // Each call replaces the shared dialog; one that is already showing is not dismissed here.
        progressDialog = new MidDialog(context);
    }

    public static void showExitConfirm(final IMidApiHandler<MidResult> handler) {
        final MidAlertDialog dialog = new MidAlertDialog(progressDialog.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage("要退出游戏？");
        dialog.setCancelable(false);
        // The positive button carries the cancel label and returns ret -1, while the negative
        // button confirms exit with ret 0.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MidResult data = new MidResult();
                data.ret = -1;
                handler.onResult(data);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MidResult data = new MidResult();
                data.ret = 0;
                handler.onResult(data);
            }
        });
        dialog.showFullScreen();
    }

    public static void showToast(CharSequence content) {
        Toast toast = Toast.makeText(progressDialog.getContext(), content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A single OK button with no listener, which just closes the dialog.
     */
    public static void showMessage(CharSequence title, CharSequence message) {
        showAlert(title, message, null);
    }

    public static void showAlert(CharSequence title, CharSequence message, final DialogInterface.OnClickListener listener) {
        MidAlertDialog alertDialog = new MidAlertDialog(progressDialog.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
        alertDialog.showFullScreen();
    }

    /**
     * Adds an exit-game button beside OK; each button's listener decides what follows.
     */
    public static void showAlertWithExit(CharSequence title, CharSequence message, final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener exitListener) {
        MidAlertDialog alertDialog = new MidAlertDialog(progressDialog.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出游戏", exitListener);
        alertDialog.showFullScreen();
    }

    public static synchronized void showProgress(String message) {
        if (progressDialog == null) {
            return;
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A null or empty message becomes empty text.
        progressDialog.setMessage(TextUtils.isEmpty(message) ? "" : message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.isShowing();
        progressDialog.showFullScreen();
        Window window = progressDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Fixes the width at 240 dp, converted to pixels for the current screen density.
            params.width = DeviceUtils.dpToPx(progressDialog.getContext(), 240.0F);
            window.setAttributes(params);
        }
    }

    public synchronized static void hideProgress() {
        if (progressDialog == null) {
            return;
        }
        // Cancel also dismisses the dialog; when nothing is showing it has no visible effect.
        progressDialog.cancel();
    }

    public static void showExitDialog(String message, final IMidApiHandler<MidResult> handler) {
        final MidAlertDialog dialog = new MidAlertDialog(progressDialog.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        // The only button, so the user cannot stay; handler always receives ret 0.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MidResult data = new MidResult();
                data.ret = 0;
                handler.onResult(data);
            }
        });
        dialog.showFullScreen();
    }

    public static void showConfirmDialog(CharSequence title, CharSequence message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        MidAlertDialog dialog = new MidAlertDialog(progressDialog.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        // As in showExitConfirm, the positive slot holds the cancel label and the negative slot
        // holds confirm, so cancelListener runs for the cancel label.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", cancelListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", confirmListener);
        dialog.showFullScreen();
    }

    /**
     * Shows this spinner through the shared full-screen helper instead of a plain show.
     */
    public void showFullScreen() {
        DeviceUtils.showFullScreenDialog(this);
    }

    /**
     * AlertDialog subclass whose only addition is the same full-screen show.
     */
    public static class MidAlertDialog extends AlertDialog {
        public MidAlertDialog(Context context, int theme) {
            super(context, theme);
        }

        public void showFullScreen() {
            DeviceUtils.showFullScreenDialog(this);
        }
    }
}
