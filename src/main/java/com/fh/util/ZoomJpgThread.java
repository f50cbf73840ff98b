/*
 * A one-shot thread that decodes an image byte array scaled to the given size, re-encodes it as
 * JPEG at quality 100, writes it to savePath/fileName and posts the saved path to the listener on
 * the main thread. Failures are posted through onError instead: code 1 for missing data or an
 * empty path or name, code 2 if scaling returns no bitmap, and code 3 if writing the file fails.
 * Each outcome posts exactly one callback.
 */
package com.fh.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jieli.lib.stream.udp.IActionListener;

import java.io.ByteArrayOutputStream;

public class ZoomJpgThread extends Thread {
    private byte[] data;
    private String savePath;
    private String fileName;
    private int zoomWidth;
    private int zoomHeight;
    private IActionListener<String> mActionListener;
    private Handler mMainHandler;

    public ZoomJpgThread(byte[] data, String savePath, String fileName, int zoomWidth, int zoomHeight, IActionListener<String> actionListener) {
        this.data = data;
        this.savePath = savePath;
        this.fileName = fileName;
        this.zoomWidth = zoomWidth;
        this.zoomHeight = zoomHeight;
        mActionListener = actionListener;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // Rejects null or empty data and an empty directory or file name before any decoding.
        if (null == data || data.length <= 0 || TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName)) {
            notifyErrorEvent(1, "params is error.");
        }else {
            Bitmap dscDataBmp = BitmapUtil.zoomImg(data, zoomWidth, zoomHeight);
            if (null != dscDataBmp) {
                byte[] resultData = bitmap2bytes(dscDataBmp);
                if (BufChangeHex.byte2File(resultData, savePath, fileName)) {
                    // The path is joined with "/", for example "dir" and "a.jpg" give "dir/a.jpg".
                    final String saveFilePath = savePath + "/" + fileName;
                    notifyResult(saveFilePath);
                } else {
                    notifyErrorEvent(3, "save file failed.");
                }
            }else {
                notifyErrorEvent(2, "zoom image failed.");
            }
        }
    }

    private void notifyResult(final String path) {
        if (null != mMainHandler)
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mActionListener) mActionListener.onSuccess(path);
                }
            });
    }

    private void notifyErrorEvent(final int errorCode, final String errorMsg) {
        if (null != mMainHandler)
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mActionListener) mActionListener.onError(errorCode, errorMsg);
                }
            });
    }

    /**
     * Returns null for a null bitmap; otherwise the whole JPEG at quality 100 is buffered in
     * memory.
     */
    private byte[] bitmap2bytes(Bitmap bm) {
        if (null == bm) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
}
