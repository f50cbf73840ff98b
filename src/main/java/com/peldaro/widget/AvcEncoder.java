/*
 * Encodes RGB OpenCV frames into H.264 on a background thread and either hands the encoded units
 * to a callback or writes them into an MP4 file. Callers queue Mat frames in MATQueue, choose the
 * output mode with setJpeg, register an H264CallBack and call StartThread. The thread resizes each
 * frame, converts it to NV12 and passes it to proccess, which feeds the codec and drains its
 * output. StopThread only raises a flag. The thread acts on it once the queue is empty, then
 * closes the muxer and codec and reports the result through the callback.
 */
package com.peldaro.widget;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;

import com.fh.util.AppUtils;
import com.libyuv.util.YuvUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class AvcEncoder {
    private final static String TAG = "MeidaCodec";
    /**
     * Holds up to 500 byte arrays; it is static, so every encoder instance shares it.
     */
    public static ArrayBlockingQueue<byte[]> RGBQueue = new ArrayBlockingQueue<byte[]>(500);
    /**
     * Bounded at 500 frames; the encoder thread polls from it and releases each Mat after
     * converting it.
     */
    public ArrayBlockingQueue<Mat> MATQueue = new ArrayBlockingQueue<Mat>(500);
    private static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test1.h264";
    private int TIMEOUT_USEC = 12000;
    private MediaCodec mediaCodec;
    int m_width;
    int m_height;
    int m_framerate;
    public byte[] configbyte;
    private BufferedOutputStream outputStream;
    FileOutputStream outStream;
    private MediaMuxer mMediaMuxer;
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;
    MediaCodec.BufferInfo info;
    byte[] m_info = null;
    private boolean isDoubleS = false;
    private H264CallBack h264CallBack = null;
    int mVideoTrackIndex = -1;
    boolean save = false;
    boolean firstRun = true;
    boolean isJPEG = true;
    public volatile boolean encodecRuning = false;
    public volatile boolean canStop = false;
    int count = 0;
    long pts = 0;
    long generateIndex = 0;
    private String outPath = "";
    int maxSize, nLenY, nLenU;

    @SuppressLint("NewApi")
    public AvcEncoder(int width, int height, int framerate, int bitrate) {

        m_width = width;
        m_height = height;
        // The buffers hold 4:2:0 YUV, where a full Y plane is followed by two quarter-size chroma
        // planes; for 1280x720 that is 921600 + 2 * 230400 = 1382400 bytes.
        maxSize = m_width * m_height * 3 / 2;
        nLenY = width * height;
        nLenU = nLenY / 4;
        m_framerate = framerate;

    }

    public void initMediaCodec() {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", m_width, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // The bit rate comes from the frame size rather than from the constructor's bitrate
        // argument: 1280x720 gives 5529600 bits per second.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_width * m_height * 6);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, m_framerate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 关键帧间隔时间 单位s
        // The codec must accept a whole NV12 frame, which is maxSize bytes.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize);
        try {
            mediaCodec = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
    }

    private void createfile() {
        // Any file already at path is deleted first, so each call starts an empty H.264 file. If
        // the stream cannot be opened, the exception is printed and outputStream keeps its
        // previous value.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void StopEncoder() {
        try {
            // Errors from stop or release are printed, so the caller goes on to report the result
            // either way.
            mediaCodec.stop();
            mediaCodec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频编码成h264算法线程开启
     */

    public void StartThread() {
        // encodecRuning is set true only inside the new thread, once its run method starts.
        if (!encodecRuning) {
            initMediaCodec();
            StartEncoderThread();
        }
    }

    public void StopThread() {
        // The thread checks this flag only when MATQueue is empty, so frames already queued are
        // still encoded before shutdown.
        canStop = true;
    }

    public void StartEncoderThread() {
        Thread encoderThread = new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                encodecRuning = true;
                // The codec timestamps restart at zero for every run.
                pts = 0;
                generateIndex = 0;
                Log.i("dgptime", "StartThread: ");
                while (encodecRuning) {
                    Log.i("dgptime", "run: ");

                    byte[] input = null;
                    if (!MATQueue.isEmpty()) {
                        Mat i420Mat = new Mat();
                        // Frames come at the stream's size; the codec was made for m_width x m_height.
                        Mat frame = MATQueue.poll();
                        // The resize writes back into the same Mat, so later steps always see
                        // m_width x m_height.
                        if (frame.cols() != m_width || frame.rows() != m_height) {
                            Imgproc.resize(frame, frame, new Size(m_width, m_height));
                        }
                        // I420 stores the Y plane, then the U plane, then the V plane; the codec
                        // was configured for semi-planar input, hence the NV12 conversion below.
                        Imgproc.cvtColor(frame, i420Mat, Imgproc.COLOR_RGB2YUV_I420);
                        byte[] i420Data = new byte[maxSize];
                        i420Mat.get(0, 0, i420Data);
                        frame.release();
                        i420Mat.release();
                        input=i420Data;
                        byte[] yuv420sp=new byte[maxSize];
                        YuvUtil.yuvI420ToNV12(input, yuv420sp, m_width, m_height);
                        input = yuv420sp;
                    } else if (canStop) {
                        encodecRuning = false;
                        canStop = false;
                        Log.i("dgptime", "结束");

                        // The muxer is stopped before the codec is released. onSuccess receives
                        // the MP4 path set by initMediaMuxer; with no muxer yet there is no MP4,
                        // and onFailed is called instead.
                        boolean saved = !isJPEG || mMediaMuxer != null;
                        // When isJPEG is false no muxer is used, saved is true and onSuccess gets
                        // outPath as last set, which stays an empty string if no muxer was ever
                        // made.
                        if (isJPEG && saved) {
                            deinitMediaMuxer();
                        }
                        StopEncoder();
                        if (saved) {
                            h264CallBack.onSuccess(outPath);
                        } else {
                            h264CallBack.onFailed();
                        }
                        break;
                    }
                    if (input != null) {
                        proccess(input);
                        // After setDoubles, the next frame is encoded a second time from a copy of
                        // its bytes, and then the flag clears.
                        if (isDoubleS) {
                            isDoubleS = false;
                            byte[] keyframe2 = new byte[input.length];
                            System.arraycopy(input, 0, keyframe2, 0, input.length);
                            proccess(keyframe2);
                        }
                    } else {
                        try {
                            // With nothing queued and no stop request, the loop polls again every
                            // 50 ms.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        encoderThread.start();
    }

    /**
     * 字节数组换位
     * <p>
     * nv21 自适应成nv12
     */
    private void NV21ToNV12(byte[] nv21, byte[] nv12, int width, int height) {
        if (nv21 == null || nv12 == null) return;
        int framesize = width * height;
        System.arraycopy(nv21, 0, nv12, 0, framesize);

        int i = 0;
        for (i = 0; i < framesize; i++) {
            nv12[i] = nv21[i];
        }
        for (int j = 0; j < framesize / 2; j += 2) {
            nv12[framesize + j - 1] = nv21[j + framesize];
        }
        for (int j = 0; j < framesize / 2; j += 2) {
            nv12[framesize + j] = nv21[j + framesize - 1];
        }

    }

    /**
     * YV12 自适应成nv12
     */
    private void YV12ToNV12(byte[] yv12, byte[] nv12, int width, int height) {
        // Offsets come from nLenY and nLenU, fixed in the constructor, not from the width and
        // height arguments.
        System.arraycopy(yv12, 0, nv12, 0, nLenY);//Y全部拷贝
		/*YV12 先放V再放U
		NV12 U/V交错放在一起（U前V后）
		 */
        for (int i = 0; i < nLenU; i++) {
            // For each i, V byte i goes to the odd slot and U byte i to the even slot, so for a
            // 4x4 frame (nLenY 16, nLenU 4) U0 lands at 16 and V0 at 17.
            nv12[nLenY + i * 2 + 1] = yv12[nLenY + i];
            nv12[nLenY + i * 2] = yv12[nLenY + nLenU + i];
        }
    }

    private void initMediaMuxer(int position) {
        // Each muxer writes to a newly named file in the camera folder, and that path is what
        // onSuccess later receives.
        outPath = AppUtils.getCameraPath() + File.separator + AppUtils.getRecordMp4Name();
        try {
            mMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);// 实例化一个 合成器
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is called only after the codec has handed out an output buffer, so its output
        // format already carries the stream's config data for the track.
        MediaFormat mediaFormat = mediaCodec.getOutputFormat();// 得到 编码器的 输出 媒体格式
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_width * m_height);
        mVideoTrackIndex = mMediaMuxer.addTrack(mediaFormat);// 给合成器 添加轨道
        mMediaMuxer.start(); // 合成器 开始工作
        info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = 0;

    }

    private void deinitMediaMuxer() {
        mMediaMuxer.stop();
        mMediaMuxer.release();
        mMediaMuxer = null;
        info = null;
        // Resetting firstRun lets the next run open a new MP4 on its first output buffer.
        firstRun = true;
    }

    private void saveData(ByteBuffer data, int length, int flags) {
        Log.i("dgptime", "saveData: " + m_framerate);
        info.offset = 0;
        info.size = length;
        info.flags = flags;//设置多路复用器 的 info
        // Integer division gives a fixed step, for example 1000000 / 30 = 33333 us, so the first
        // sample is stamped 33333, not 0. These times are separate from the codec's own
        // timestamps.
        info.presentationTimeUs += 1000000 / m_framerate; // 时间，这个影响到视频时长的问题
        mMediaMuxer.writeSampleData(mVideoTrackIndex, data, info);
    }

    // 按帧序号计算时间戳（微秒）
    private long computePresentationTime(long frameIndex) {
        // At 30 fps, frame 3 gets 132 + 3000000 / 30 = 100132 us. The multiplication is done in
        // long before dividing, so the result carries no per-frame rounding.
        return 132 + frameIndex * 1000000 / m_framerate;
    }

    public void setH264CallBack(H264CallBack h264CallBack) {
        this.h264CallBack = h264CallBack;
    }

    /**
     * onFrame gets raw H.264 units only when isJPEG is false. onRate fires for every encoded frame
     * in both modes, onSuccess and onFailed fire once at shutdown.
     */
    public interface H264CallBack {
        void onFrame(byte[] buffer);

        void onRate();

        void onFailed();

        void onSuccess(String path);
    }

    public void setJpeg(boolean jpeg) {
        // Must be set before encoding starts. True sends output to the MP4 muxer, false sends it
        // to onFrame.
        isJPEG = jpeg;
    }

    private void proccess(byte[] input) {
        long start = System.currentTimeMillis();
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            // If no input buffer frees up within 11 ms the frame is dropped, generateIndex does
            // not advance, and pending output is still drained.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(11000);
            if (inputBufferIndex >= 0) {
                pts = computePresentationTime(generateIndex);
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(input);
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, pts, 0);
                generateIndex += 1;
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            // Drains every ready output, waiting up to 12 ms each time. Any negative result,
            // including a format or buffer change notice, ends the loop.
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);
                // flags are compared for equality, so a buffer with any extra bit set falls to the
                // last branch.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {//等于2  配置帧
                    if (!isJPEG) {
                        configbyte = new byte[bufferInfo.size];
                        configbyte = outData;
                        Log.i("dgptime", "flags == 2");
                    }
                } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) { //等于1  关键帧
                    if (!isJPEG) {
                        // Each key frame is sent with the saved config bytes in front, so a
                        // receiver can start decoding at any key frame. This depends on a config
                        // buffer having come first.
                        byte[] keyframe = new byte[bufferInfo.size + configbyte.length];
                        System.arraycopy(configbyte, 0, keyframe, 0, configbyte.length);
                        System.arraycopy(outData, 0, keyframe, configbyte.length, outData.length);
                        Log.i("dgptime", "flags == 1");
                        h264CallBack.onFrame(keyframe);
                    }
                    h264CallBack.onRate();
                } else {
                    if (!isJPEG) {
                        Log.i("dgptime", "flags == else");
                        h264CallBack.onFrame(outData);
                    }
                    h264CallBack.onRate();
                }
                // In MP4 mode the muxer is created on the first output buffer, since its track
                // needs the codec's output format.
                if (firstRun) {
                    if (isJPEG) {
                        firstRun = false;
                        initMediaMuxer(outputBufferIndex);
                        Log.i("dgptime", "initMediaMuxer");
                    }
                }
                // The config buffer is not a sample: the track's format already carries it.
                if (isJPEG && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    saveData(outputBuffer, bufferInfo.size, bufferInfo.flags);
                }
                // The buffer must go back to the codec, or it runs out of output buffers.
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            }
            Log.i("dgptime", "保存耗时" + (System.currentTimeMillis() - start));
        } catch (Throwable t) {
            // Any error is printed and the frame is skipped, so one failure does not end the
            // encoder thread.
            t.printStackTrace();
        }
    }

    public void setDoubles() {
        // Consumed by the encoder thread, which encodes the next frame twice.
        isDoubleS = true;
    }
}
