package com.fh.lib;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.fh.util.IConstants;
import com.micro.util.PreferencesHelper;
import com.peldaro.service.CommunicationService;
import com.peldaro.util.UIUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the FH camera SDK's FHSDK: device search, login, serial channel, recording, shots,
 * camera settings and playback, for the one device at the drone-address setting. It draws no
 * video. Frames come from the drone stand-in, which answers the datagram "FRAME?" with one JPEG.
 * Settings changes go to the drone as text datagrams ("BCSS b,c,s,s", "MIRROR h,v").
 * A recording is the stand-in's own format: frames at FPS, each a 4-byte length and the JPEG.
 * Playback times (pts) are in microseconds.
 */
public class FHSDK {
    private static final String TAG = "FHSDK";
    private static final int USER_ID = 1;
    private static final int FPS = 10;

    /** Serial sends and frame requests go through this one thread, off the caller's thread. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FHSDK");
            t.setDaemon(true);
            return t;
        }
    });

    private static boolean searchPending;
    private static int serialHandle;
    private static int lastSerialHandle;

    private static volatile boolean recording;
    private static Thread recordThread;

    private static final Define.VideoEncode encode = new Define().new VideoEncode();
    private static final Define.BCSS bcss = new Define().new BCSS();
    private static boolean mirrorHorizontal, mirrorVertical;
    static {
        encode.maxBitRate = 4096;
        encode.maxFRate = FPS;
        encode.res = 4;
        bcss.brightness = bcss.contrast = bcss.saturation = bcss.sharpness = 128;
    }

    private static Rect showRect = new Rect();
    private static boolean showFill, show3D, playing;

    private static boolean pbOpen, pbPaused;
    private static long pbStartTime, pbStopTime, pbPos, pbResumedAt;

    private static String droneHost() {
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(UIUtils.getContext());
        return sp.getString(CommunicationService.KEY_DRONE_HOST, IConstants.INSIDE_FTP_HOST_NAME);
    }

    private static int dronePort() {
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(UIUtils.getContext());
        return sp.getInt(CommunicationService.KEY_DRONE_PORT, CommunicationService.DEFAULT_DRONE_PORT);
    }

    /** Starts a search; the one device it can find is the one at the drone-address setting, if it answers. */
    public static int searchDev() {
        try {
            searchPending = worker.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return requestFrame() != null;
                }
            }).get();
        } catch (Exception e) {
            searchPending = false;
        }
        return 1;
    }

    /** Returns 0 and fills dev while there is one more device, -1 after the last. */
    public static int searchNextDev(int handle, Define.DevSearch dev) {
        if (!searchPending) {
            return -1;
        }
        searchPending = false;
        dev.isAlive = 1;
        dev.devName = "FH-Drone";
        dev.devIP = droneHost();
        dev.port = String.valueOf(dronePort());
        return 0;
    }

    public static void searchDevClose(int handle) {
        searchPending = false;
    }

    /** Returns the user id for the device at the drone address, 0 for any other address. */
    public static int login(String ip, int port, String user, String pwd) {
        int id = droneHost().equals(ip) ? USER_ID : 0;
        Log.i(TAG, "login " + ip + ":" + port + " -> " + id);
        return id;
    }

    public static int startSerial(int userID, int serialNo, int param, Define.SerialDataCallBackInterface cb) {
        serialHandle = ++lastSerialHandle;
        return serialHandle;
    }

    public static void stopSerial(int handle) {
        if (handle == serialHandle) {
            serialHandle = 0;
        }
    }

    /** Sends the first len bytes as one datagram to the drone. */
    public static boolean sendSerial(int handle, byte[] buf, int len) {
        if (handle == 0 || handle != serialHandle) {
            return false;
        }
        send(Arrays.copyOf(buf, len));
        return true;
    }

    /** Sends data as one datagram to the drone, off the caller's thread. */
    private static void send(final byte[] data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramSocket socket = new DatagramSocket();
                    socket.send(new DatagramPacket(data, data.length,
                            InetAddress.getByName(droneHost()), dronePort()));
                    socket.close();
                } catch (IOException e) {
                    Log.w(TAG, "send: " + e);
                }
            }
        });
    }

    /** Asks the drone for one frame; null when it does not answer within a second. */
    private static byte[] requestFrame() {
        try {
            DatagramSocket socket = new DatagramSocket();
            try {
                socket.setSoTimeout(1000);
                byte[] ask = "FRAME?".getBytes("US-ASCII");
                socket.send(new DatagramPacket(ask, ask.length,
                        InetAddress.getByName(droneHost()), dronePort()));
                DatagramPacket reply = new DatagramPacket(new byte[65536], 65536);
                socket.receive(reply);
                return Arrays.copyOf(reply.getData(), reply.getLength());
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "no frame: " + e);
            return null;
        }
    }

    /** Writes one frame from the drone as a JPEG file at path. */
    public static boolean shot(int userID, final String path, boolean b) {
        try {
            return worker.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws IOException {
                    byte[] jpeg = requestFrame();
                    if (jpeg == null) {
                        return false;
                    }
                    FileOutputStream out = new FileOutputStream(path);
                    out.write(jpeg);
                    out.close();
                    return true;
                }
            }).get();
        } catch (Exception e) {
            Log.w(TAG, "shot: " + e);
            return false;
        }
    }

    /** Collects frames from the drone into the file at path until stopLocalRecord. */
    public static boolean startLocalRecord(String path) {
        if (recording) {
            return false;
        }
        final DataOutputStream out;
        try {
            out = new DataOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            Log.w(TAG, "startLocalRecord: " + e);
            return false;
        }
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long next = System.currentTimeMillis();
                try {
                    while (recording) {
                        byte[] jpeg = requestFrame();
                        if (jpeg != null) {
                            out.writeInt(jpeg.length);
                            out.write(jpeg);
                        }
                        next += 1000 / FPS;
                        long wait = next - System.currentTimeMillis();
                        if (wait > 0) {
                            Thread.sleep(wait);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    Log.w(TAG, "record: " + e);
                }
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "record close: " + e);
                }
            }
        }, "FHSDK-record");
        recordThread.setDaemon(true);
        recordThread.start();
        return true;
    }

    public static void stopLocalRecord() {
        recording = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    /** Reports the encoder settings; 0 means they were read. */
    public static int getEncodeVideoConfig(int userID, int streamType, Define.VideoEncode ve) {
        ve.maxBitRate = encode.maxBitRate;
        ve.maxFRate = encode.maxFRate;
        ve.res = encode.res;
        return 0;
    }

    public static boolean setVideoBCSS(int userID, Define.BCSS value) {
        bcss.brightness = value.brightness;
        bcss.contrast = value.contrast;
        bcss.saturation = value.saturation;
        bcss.sharpness = value.sharpness;
        String text = "BCSS " + bcss.brightness + "," + bcss.contrast + ","
                + bcss.saturation + "," + bcss.sharpness;
        Log.i(TAG, text);
        send(text.getBytes());
        return true;
    }

    public static boolean getVideoBCSS(int userID, Define.BCSS value) {
        value.brightness = bcss.brightness;
        value.contrast = bcss.contrast;
        value.saturation = bcss.saturation;
        value.sharpness = bcss.sharpness;
        return true;
    }

    /** Toggles the picture's mirror: 2 horizontal, 1 vertical. */
    public static boolean mirrorCtrl(int userID, int type) {
        if (type == 2) {
            mirrorHorizontal = !mirrorHorizontal;
        } else if (type == 1) {
            mirrorVertical = !mirrorVertical;
        }
        String text = "MIRROR " + mirrorHorizontal + "," + mirrorVertical;
        Log.i(TAG, text);
        send(text.getBytes());
        return true;
    }

    public static void setShowRect(Rect rect, boolean isFill) {
        showRect = new Rect(rect);
        showFill = isFill;
        show3D = false;
        Log.i(TAG, "setShowRect " + showRect + " fill=" + showFill);
    }

    public static void setShowRect3D(Rect rect) {
        showRect = new Rect(rect);
        show3D = true;
        Log.i(TAG, "setShowRect3D " + showRect);
    }

    /** Starts play as PlayInfo says; playType 3 opens the recording at PlayInfo.pbRecFilePath. */
    public static void setPlayInfo(PlayInfo info) {
        playing = true;
        pbOpen = false;
        if (PlayInfo.playType != 3) {
            return;
        }
        java.io.File file = new java.io.File(PlayInfo.pbRecFilePath);
        long frames = 0;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                while (true) {
                    in.skipBytes(in.readInt());
                    frames++;
                }
            } catch (EOFException end) {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "setPlayInfo: " + e);
            return;
        }
        long duration = frames * 1000000L / FPS;
        pbStopTime = file.lastModified() * 1000L;
        pbStartTime = pbStopTime - duration;
        pbPos = 0;
        pbPaused = false;
        pbResumedAt = SystemClock.elapsedRealtime();
        pbOpen = true;
    }

    /** The playback position in microseconds; 0 while no recording plays. */
    public static long getCurrentPts() {
        if (!pbOpen) {
            return 0;
        }
        long pos = pbPos;
        if (!pbPaused) {
            pos += (SystemClock.elapsedRealtime() - pbResumedAt) * 1000L;
        }
        return Math.min(pbStartTime + pos, pbStopTime);
    }

    public static void getRecTimeInfo(Define.PBRecTime time) {
        time.pbStartTime = pbStartTime;
        time.pbStopTime = pbStopTime;
    }

    public static boolean locatePausePBPlay() {
        if (!pbOpen || pbPaused) {
            return false;
        }
        pbPos += (SystemClock.elapsedRealtime() - pbResumedAt) * 1000L;
        pbPaused = true;
        return true;
    }

    public static boolean locateContinuePBPlay() {
        if (!pbOpen || !pbPaused) {
            return false;
        }
        pbResumedAt = SystemClock.elapsedRealtime();
        pbPaused = false;
        return true;
    }

    public static void quitVideoPlay() {
        playing = false;
        pbOpen = false;
        Log.i(TAG, "quitVideoPlay");
    }
}
