/*
 * Callback for a download result: success flag, source and result lists, and error text.
 */
package com.tellelix.cos.listener;

import java.util.List;

public interface IMidDownloadCosListener {
    /*
     *  下载回调
     * */
    void onDownload(boolean isSuccess, List<String> sources, List<String> results, String errorMsg);
}
