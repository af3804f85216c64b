/*
 * One method taking the download progress as an int.
 */
package com.excelliance.lbsdk;

/**
 * Stand-in for the Lebian SDK's download progress callback (the Lebian SDK is not served here).
 */
public interface IDownloadProportionCallback {
    void onDownloadProportion(int proportion);
}
