/*
 * A worker thread that takes StreamInfo frames from a queue, scales type 2 frames to a fixed width
 * and height and re-compresses them, and passes other frames through unchanged. Producers call
 * addData, and results and errors are posted to the callback on the main thread. After stopThread,
 * frames still queued are handled, and the loop ends the next time it finds the queue empty. It
 * then posts NO_ERROR_END_FLAG through onError and clears the queue. ManualCtrlActivity.trueMc is
 * called each time the queue is found empty.
 */
package com.fh.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.fh.beans.StreamInfo;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.peldaro.rxdrone.ManualCtrlActivity;

import java.util.concurrent.LinkedBlockingQueue;

public class ZoomImageThread extends Thread {
    /**
     * Delivered through onError; NO_ERROR_END_FLAG marks a normal end, not a failure.
     */
    public static final int NO_ERROR_END_FLAG = 1580;
    public static final int ERROR_RAW_DATA_EMPTY = 1584;
    public static final int ERROR_ZOOM_DATA_EXCEPTION = 1585;
    private int zoomWidth;
    private int zoomHeight;
    private LinkedBlockingQueue<StreamInfo> mCacheQueue;
    private volatile boolean isThreadActive;
    private volatile boolean isStopThread;
    private volatile boolean isWaiting;
    private IActionListener<StreamInfo> zoomResultCallBack;
    private Handler mMainHandler;

    public ZoomImageThread(int zoomWidth, int zoomHeight, IActionListener<StreamInfo> callBack) {
        mCacheQueue = new LinkedBlockingQueue<>();
        mMainHandler = new Handler(Looper.getMainLooper());
        this.zoomWidth = zoomWidth;
        this.zoomHeight = zoomHeight;
        this.zoomResultCallBack = callBack;
    }

    public boolean addData(StreamInfo rawDataInfo) {
        // Rejects frames once stopThread has been called.
        if (isStopThread) return false;
        try {
            // The queue is unbounded, so put does not block in practice.
            mCacheQueue.put(rawDataInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        // Notifies only when the consumer has flagged itself waiting; the synchronized block waits
        // while a frame is being scaled, because run holds the lock.
        if (isWaiting) {
            synchronized (mCacheQueue) {
                mCacheQueue.notify();
            }
        }
        return true;
    }

    @Override
    public synchronized void start() {
        // Both flags are set before super.start so run sees them from its first check.
        isThreadActive = true;
        isStopThread = false;
        super.start();
    }

    public synchronized void stopThread() {
        isStopThread = true;
        if (isWaiting) {
            synchronized (mCacheQueue) {
                mCacheQueue.notify();
            }
        }
    }

    @Override
    public void run() {
        // The lock is held for the whole loop and released only inside wait.
        synchronized (mCacheQueue) {
            while (isThreadActive) {
                if (mCacheQueue.isEmpty()) {
                    ManualCtrlActivity.trueMc();
                    try {
                        isWaiting = true;
                        // Checked again after isWaiting is set; addData notifies only then.
                        if (!isStopThread) {
                            if (mCacheQueue.isEmpty()) mCacheQueue.wait();
                        } else
                            break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isWaiting = false;
                    StreamInfo rawDataInfo = mCacheQueue.poll();
                    Dbug.w("zzc","剩下的数量=========================="+mCacheQueue.size());
                    if (null == rawDataInfo) {
                        notifyErrorEvent(ERROR_RAW_DATA_EMPTY, "raw data is empty.");
                    } else {
                        byte[] rawData = rawDataInfo.getData();
                        // A frame with null data is skipped with no callback.
                        if (null != rawData) {
                            Dbug.w("zzc","rawData length :  "+rawData.length);

                            if (rawDataInfo.getType() == 2) {
                                Bitmap dscDataBmp = BitmapUtil.zoomImg(rawData, zoomWidth, zoomHeight);
                                if (null != dscDataBmp) {
                                    byte[] descData = BitmapUtil.bitmapCompress(dscDataBmp);
                                    StreamInfo streamInfo = new StreamInfo();
                                    streamInfo.setType(rawDataInfo.getType());
                                    streamInfo.setWidth(zoomWidth);
                                    streamInfo.setHeight(zoomHeight);
                                    streamInfo.setData(descData);
                                    notifyResult(streamInfo);
                                } else {
                                    // On a scale failure, the error is posted and the unscaled
                                    // frame is still delivered.
                                    notifyErrorEvent(ERROR_ZOOM_DATA_EXCEPTION, "zoom data has exception.");
                                    notifyResult(rawDataInfo);
                                }
                            } else {
                                notifyResult(rawDataInfo);
                            }
                        }
                    }
                }
            }
            notifyErrorEvent(NO_ERROR_END_FLAG, "end_flag");
            isWaiting = false;
            isThreadActive = false;
            // Drops anything queued after the loop ended.
            if (null != mCacheQueue) mCacheQueue.clear();
        }
    }

    private void notifyResult(final StreamInfo data) {
        if (null != mMainHandler)
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != ZoomImageThread.this.zoomResultCallBack)
                        ZoomImageThread.this.zoomResultCallBack.onSuccess(data);
                }
            });
    }

    private void notifyErrorEvent(final int errorCode, final String errorMsg) {
        if (null != mMainHandler)
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != ZoomImageThread.this.zoomResultCallBack)
                        ZoomImageThread.this.zoomResultCallBack.onError(errorCode, errorMsg);
                }
            });
    }
}
