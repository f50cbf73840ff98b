package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRecordListener;

/**
 * Stand-in for the JieLi streaming SDK's AVIStreamer (AVI writer of JPEG video and PCM audio). The
 * app's path through it is never reached, so this keeps the settings and the recording state and
 * accepts data only while recording; it writes no file.
 */
public class AVIStreamer {
    private OnRecordListener listener;
    private volatile boolean recording;
    private int[] audio;
    private int[] video;
    private String filePath;
    private int duration;

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void configureAudio(int sampleRate, int bits, int channels) {
        audio = new int[]{sampleRate, bits, channels};
    }

    public void configureVideo(int fps, int width, int height) {
        video = new int[]{fps, width, height};
    }

    public void setFilePath(String dir) {
        filePath = dir;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void startRecording() {
        recording = true;
        if (listener != null) {
            listener.onStart(filePath);
        }
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Type 1 = audio, 2 = JPEG. Returns whether the data was taken, i.e. whether recording is on.
     */
    public boolean addData(int type, byte[] data, int length) {
        return recording;
    }
}
