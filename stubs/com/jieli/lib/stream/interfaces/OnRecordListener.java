package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the JieLi streaming SDK's OnRecordListener: AVIStreamer's recording callbacks.
 */
public interface OnRecordListener {
    void onStart(String filePath);

    void onCompletion(String filePath, boolean success, boolean isContinue);

    void onError(int error, String msg);
}
