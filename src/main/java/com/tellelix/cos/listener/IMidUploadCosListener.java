/*
 * Callback for an upload result: success flag, string map, extra data and replaceAll flag.
 */
package com.tellelix.cos.listener;

import java.util.Map;

public interface IMidUploadCosListener {
    /*
    *  上传回调
    * */
    void onUpload(boolean isSuccess, Map<String, String> results, String extraData, boolean replaceAll);
}
