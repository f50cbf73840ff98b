package com.peldaro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.View;

import com.jieli.lib.stream.udp.IActionListener;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Live video view: decodes the JPEG frames of the drone's stream and draws the last one scaled to
 * the view. While recording, every drawn frame is also handed to the callback as an RGB Mat.
 */
public class MjpegView extends View {
    /** Set while a gesture-triggered photo or video is pending; the timed jobs clear it. */
    private static boolean isGesture = false;

    private volatile Bitmap mBitmap;
    private final Rect mDstRect = new Rect();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** Size of the stream's frames as the device reports it; recorded frames are scaled to it. */
    private int jpegWidth;
    private int jpegHeight;
    private int lightLevel;

    private volatile boolean isRecording = false;
    private IActionListener<Mat> mCallback;

    private AudioTrack mAudioTrack;

    public MjpegView(Context context) {
        super(context);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MjpegView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void setIsGesture(boolean gesture) {
        isGesture = gesture;
    }

    /**
     * Frame size and light level of the stream being shown.
     */
    public void setJpegWidthAndHeightAndLevel(int width, int height, int level) {
        jpegWidth = width;
        jpegHeight = height;
        lightLevel = level;
    }

    public int getContrastCompressWidth() {
        return jpegWidth;
    }

    public int getContrastCompressHeight() {
        return jpegHeight;
    }

    public void updateLightLevel(int level) {
        lightLevel = level;
    }

    public void setCallback(IActionListener<Mat> callback) {
        mCallback = callback;
    }

    public void startRecord() {
        isRecording = true;
    }

    public void stopRecord() {
        isRecording = false;
    }

    /**
     * Decodes one JPEG frame and shows it. May be called from the stream's thread; while
     * recording, the frame also goes to the callback on that thread.
     */
    public void drawBitmap(byte[] jpeg, boolean isShow) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return;
        }
        if (isShow) {
            mBitmap = bitmap;
            postInvalidate();
        }
        IActionListener<Mat> callback = mCallback;
        if (isRecording && callback != null) {
            callback.onSuccess(toRgbMat(bitmap));
        }
    }

    /**
     * Shows a thumbnail the device sends in place of a live frame; it is not recorded.
     */
    public void drawThumbnail(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            mBitmap = bitmap;
            postInvalidate();
        }
    }

    /**
     * Plays the stream's audio: 8 kHz mono 16-bit PCM.
     */
    public void writeAudioData(byte[] data) {
        if (mAudioTrack == null) {
            int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, data.length), AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        }
        mAudioTrack.write(data, 0, data.length);
    }

    /**
     * The frame as a CV_8UC3 Mat in RGB order, at the stream size when one is set.
     */
    private Mat toRgbMat(Bitmap bitmap) {
        if (jpegWidth > 0 && jpegHeight > 0
                && (bitmap.getWidth() != jpegWidth || bitmap.getHeight() != jpegHeight)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, jpegWidth, jpegHeight, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgb[j++] = (byte) (p >> 16);
            rgb[j++] = (byte) (p >> 8);
            rgb[j++] = (byte) p;
        }
        Mat mat = new Mat(h, w, CvType.CV_8UC3);
        mat.put(0, 0, rgb);
        return mat;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = mBitmap;
        if (bitmap != null) {
            mDstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, mDstRect, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
}
