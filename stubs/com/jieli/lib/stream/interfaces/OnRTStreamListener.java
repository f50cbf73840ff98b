package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the JieLi streaming SDK's OnRTStreamListener: AVPlayer's callbacks for each
 * received live-stream frame (JPEG video, PCM audio, thumbnail photo).
 */
public interface OnRTStreamListener {
    void onVideo(byte[] jpeg, int resolutionType, int rtsChannel);

    void onAudio(byte[] audio);

    void onPhoto(byte[] photo);
}
