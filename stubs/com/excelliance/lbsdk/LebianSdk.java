/*
 * openDownload reports 100 at once to the last registered callback, and isSmallPkg is always
 * false.
 */
package com.excelliance.lbsdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Lebian small-package SDK (not served here). This build is the full package:
 * nothing is left to download, so opening the download reports it complete.
 */
public class LebianSdk {
    private static int status;
    private static IDownloadProportionCallback callback;

    public static void openDownload(Context context) {
        status = 1;
        if (callback != null) {
            callback.onDownloadProportion(100);
        }
    }

    public static void closeDownload(Context context) {
        status = 0;
    }

    public static int getDownloadStatus() {
        return status;
    }

    public static boolean isSmallPkg(Context context) {
        return false;
    }

    public static void getDownloadProportion(Activity activity, IDownloadProportionCallback value) {
        callback = value;
    }
}
