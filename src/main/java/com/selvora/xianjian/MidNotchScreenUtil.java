/*
 * Returns a size for the screen's display cutout, choosing a brand-specific probe from the device
 * brand string and falling back to the platform cutout API. getNotchSize maps getDeviceBrand to
 * one of four helpers. Each helper first checks whether a notch exists, through a reflective call,
 * a system property or a declared system feature, and only then returns a size; otherwise it
 * returns 0. A 0 from that path, or an unrecognized brand, falls through to getSafeAreaSize, which
 * reads the window's DisplayCutout on API 28 and above. All methods are static and keep no state.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.tellelix.log.MidLog;

import java.lang.reflect.Method;

/**
 * 判断设备是否为刘海屏，并获取刘海的尺寸
 */
public final class MidNotchScreenUtil {

    /**
     * Feature flag passed to the reflective isFeatureSupport check in hasNotchInScreenAtVivo.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;

    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;

    /**
     * Brand codes returned by getDeviceBrand and switched on in getNotchSize; 0 means no
     * recognized brand.
     */
    public static final int DEVICE_BRAND_OPPO = 1;

    public static final int DEVICE_BRAND_HUAWEI = 2;

    public static final int DEVICE_BRAND_VIVO = 3;

    public static final int DEVICE_BRAND_XIAOMI = 4;


    public static int getDeviceBrand() {
        String brand = android.os.Build.BRAND;
        // Upper-casing makes the contains checks case-insensitive, so a brand string in mixed case
        // still matches. The checks run top to bottom and the first substring hit wins.
        brand = brand.trim().toUpperCase();
        // Both brand strings map to the same code, so both use the same helper.
        if (brand.contains("HUAWEI") || brand.contains("HONOR")) {
            return DEVICE_BRAND_HUAWEI;
        }
        if (brand.contains("XIAOMI")) {
            return DEVICE_BRAND_XIAOMI;
        }
        if (brand.contains("OPPO")) {
            return DEVICE_BRAND_OPPO;
        }
        if (brand.contains("VIVO")) {
            return DEVICE_BRAND_VIVO;
        }
        return 0;
    }

    public static int getNotchSize(Activity activity) {
        int notchSize = 0;
        // A brand code of 0 matches no case, leaving notchSize at 0 so the fallback below runs.
        switch (getDeviceBrand()) {
            case DEVICE_BRAND_HUAWEI:
                notchSize = getHuaweiNotchSize(activity);
                break;
            case DEVICE_BRAND_XIAOMI:
                notchSize = getXiaomiNotchSize(activity);
                break;
            case DEVICE_BRAND_OPPO:
                notchSize = getOppoNotchSize(activity);
                break;
            case DEVICE_BRAND_VIVO:
                notchSize = getVivoNotchSize(activity);
                break;
        }
        // 0 covers unrecognized brands and probes that found no notch or failed, so all of these
        // go through the platform cutout API; below API 28 that also gives 0.
        if (notchSize == 0) {
            notchSize = getSafeAreaSize(activity);
        }
        MidLog.d("notch size: " + notchSize);

        return notchSize;

    }

    /**
     * 判断小米设备是否为刘海屏（ro.miui.notch 为 1 表示有刘海）
     *
     * @param activity 一般使用Activity对象
     * @return 返回判断结果
     */
    public static boolean hasNotchAtXiaomi(Context activity) {
        boolean result = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            // SystemProperties is a hidden framework class, so it is loaded by name and called
            // reflectively. getInt returns the default 0 when the property is unset, which reads
            // as no notch.
            Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method method = systemProperties.getMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver argument is ignored. Any reflective failure is
            // caught below and leaves result false.
            Object invoke = method.invoke(systemProperties, "ro.miui.notch", 0);
            if (invoke == null) {
                return false;
            }
            Integer hasNotch = (Integer) invoke;
            result = hasNotch == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getSysStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no such resource exists, so resId > 0 guards the lookup.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = resources.getDimensionPixelSize(resId);
        }

        // A fixed pixel value is used when the resource is missing or resolves to 0.
        if (result == 0) {
            result = 48;
        }
        return result;
    }

    /**
     * 获取小米刘海的尺寸
     *
     * @param context 一般使用Activity对象
     * @return 返回尺寸大小
     */
    public static int getXiaomiNotchSize(Context context) {
        // For this brand the notch height is taken to equal the status bar height.
        if (hasNotchAtXiaomi(context)) {
            return getSysStatusBarHeight(context);
        }
        return 0;
    }

    /**
     * 判断是否为刘海屏
     *
     * @param context 一般使用Activity对象
     * @return 返回判断结果
     */
    public static boolean hasNotchInScreenAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // hasNotchInScreen is a static no-argument method called reflectively; any failure is
            // printed and leaves ret false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Object invoke = get.invoke(HwNotchSizeUtil);
            if (invoke == null) {
                return false;
            }
            ret = (boolean) invoke;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取华为刘海的尺寸
     *
     * @param context 一般使用Activity对象
     * @return 返回尺寸大小
     */
    public static int getNotchSizeAtHuawei(Context context) {
        // The {0, 0} default makes a failed call return 0. A null result is caught by the length
        // check below. Only the second element is returned, so a result of {a, b} gives b.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret != null && ret.length >= 2) {
            return ret[1];
        }
        return 0;
    }

    /**
     * 获取华为刘海的尺寸，非刘海屏返回0
     */
    public static int getHuaweiNotchSize(Context context) {
        // The size is queried only after the existence check succeeds.
        if (hasNotchInScreenAtHuawei(context)) {
            return getNotchSizeAtHuawei(context);
        }
        return 0;
    }

    /**
     * >=android 9.0 (api>=28) 全面屏尺寸判断
     *
     * @param activity activity
     * @return notch size in screen at pie
     */

    private static int getSafeAreaSize(Activity activity) {
        // DisplayCutout and getDisplayCutout exist only from API 28, so older versions return 0
        // before touching them.
        if (Build.VERSION.SDK_INT < 28) {
            // SDK版本小于28，说明系统版本小于Android 9.0
            return 0;
        } else {
            // SDK版本大于或等于28，说明系统版本大于或等于Android 9.0
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            // getRootWindowInsets returns null while the decor view is not attached to a window,
            // so calling this too early in the activity lifecycle gives 0.
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                MidLog.d("notch size: " + displayCutout);
                if (displayCutout != null) {
                    // 获取刘海屏手机的安全区域距离屏幕左边的边距
                    int safePaddingLeft = displayCutout.getSafeInsetLeft();
                    // Only the left safe inset is read; the top, right and bottom insets are not
                    // used.
                    return safePaddingLeft;
                }
            }
            return 0;
        }
    }


    //----------------------------------------------- 以下为OPPO -----------------------------------------------------------
    public static boolean hasNotchInScreenAtOppo(Context context) {
        // Detection here reads a declared system feature flag from the package manager; no
        // reflection is used and nothing is caught.
        boolean ret = context.getPackageManager().
                hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        Log.d("NotchScreenUtil", "this OPPO device has notch in screen？" + ret);
        return ret;
    }

    public static int getNotchSizeAtOppo() {
        // A fixed value that does not depend on screen density.
        return 80;
    }

    /**
     * 获取oppo刘海的尺寸，非刘海屏返回0
     */
    public static int getOppoNotchSize(Context context) {
        if (hasNotchInScreenAtOppo(context)) {
            return getNotchSizeAtOppo();
        }
        return 0;
    }
//----------------------------------------------- 以下为vivo--------------------------------------------------------------

    /**
     * 判断是否为刘海屏
     *
     * @param context 一般使用Activity对象
     * @return 返回判断结果
     */
    public static boolean hasNotchInScreenAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // FtFeature is loaded by name and isFeatureSupport(int) is called statically with
            // NOTCH_IN_SCREEN_VOIO. Any failure leaves ret false.
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            Object invoke = get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
            if (invoke == null) {
                return false;
            }
            ret = (boolean) invoke;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取vivo刘海的尺寸
     *
     * @param context 一般使用Activity对象
     * @return 返回尺寸大小
     */
    public static int getNotchSizeAtVivo(Context context) {
        // Converts 32 dp to pixels for the current density. At density 3.0 this gives 96, and the
        // cast drops any fraction, so 2.625 gives 84.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                32, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取vivo刘海的尺寸，非刘海屏返回0
     */
    public static int getVivoNotchSize(Context context) {
        if (hasNotchInScreenAtVivo(context)) {
            return getNotchSizeAtVivo(context);
        }
        return 0;
    }

}
