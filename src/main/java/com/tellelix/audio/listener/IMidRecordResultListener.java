package com.tellelix.audio.listener;

import java.io.File;

/**
 * Receives the finished recording, or why there is none.
 */
public interface IMidRecordResultListener {
    void onResult(File result);

    void onError(String error);
}
