package com.tellelix.crop;

/**
 * Holds the listener of the selection in progress and reports its result.
 */
public class MidListener {
    public static MidCropListener cropListener;

    public static void CropListenerResult(String result) {
        if (cropListener != null) {
            cropListener.OnResultListener(result);
        }
    }
}
