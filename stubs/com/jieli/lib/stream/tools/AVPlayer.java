package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the JieLi streaming SDK's AVPlayer: receives the device's live stream on a UDP port
 * and hands each frame to the OnRTStreamListener, on its own receive thread.
 * <p>
 * Datagram format (one frame per datagram; the drone stand-in standin.DroneStandIn sends it):
 * byte 0 = kind (1 video JPEG, 2 audio PCM, 3 photo thumbnail JPEG), byte 1 = resolution type
 * (front: 2, 4 = 640x480, 5 = 1280x720; rear: 6, 7), byte 2 = rts channel (1 front, 2 rear),
 * bytes 3.. = the payload.
 * <p>
 * A stream counts as playing from its first frame until the stream pauses for STREAM_GAP_MS.
 */
public class AVPlayer {
    public static final int KIND_VIDEO = 1;
    public static final int KIND_AUDIO = 2;
    public static final int KIND_PHOTO = 3;
    public static final int HEADER_SIZE = 3;
    private static final int STREAM_GAP_MS = 1000;

    private DatagramSocket socket;
    private volatile OnRTStreamListener listener;
    private volatile boolean frontPlaying;
    private volatile boolean rearPlaying;
    private int[] queueMax;

    /**
     * Opens the UDP receiver on the wildcard address at port; the other arguments are kept by the
     * SDK's signature and unused here. Returns false when the port cannot be bound.
     */
    public boolean createSocket(int port, int unused, String host, int type) {
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            socket.setSoTimeout(STREAM_GAP_MS);
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
            if (socket != null) {
                socket.close();
            }
            socket = null;
            return false;
        }
    }

    public void setQueueMax(int audioMax, int videoMax, int photoMax) {
        queueMax = new int[]{audioMax, videoMax, photoMax};
    }

    public void startListening() throws AVPlayerException {
        if (socket == null) {
            throw new AVPlayerException("No socket: createSocket first.");
        }
        final DatagramSocket receiver = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[65536];
                while (!receiver.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        receiver.receive(packet);
                    } catch (SocketTimeoutException e) {
                        frontPlaying = false;
                        rearPlaying = false;
                        continue;
                    } catch (IOException e) {
                        break;
                    }
                    if (packet.getLength() > HEADER_SIZE) {
                        handleFrame(buffer, packet.getLength());
                    }
                }
            }
        }, "AVPlayer-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    private void handleFrame(byte[] buffer, int length) {
        int kind = buffer[0];
        int type = buffer[1];
        int channel = buffer[2];
        byte[] data = new byte[length - HEADER_SIZE];
        System.arraycopy(buffer, HEADER_SIZE, data, 0, data.length);
        if (kind == KIND_VIDEO) {
            if (channel == 1) {
                frontPlaying = true;
            } else if (channel == 2) {
                rearPlaying = true;
            }
        }
        OnRTStreamListener l = listener;
        if (l == null) {
            return;
        }
        switch (kind) {
            case KIND_VIDEO:
                l.onVideo(data, type, channel);
                break;
            case KIND_AUDIO:
                l.onAudio(data);
                break;
            case KIND_PHOTO:
                l.onPhoto(data);
                break;
            default:
                break;
        }
    }

    public boolean isFrontStreamPlaying() {
        return frontPlaying;
    }

    public boolean isRearStreamPlaying() {
        return rearPlaying;
    }

    /**
     * Frames are handed on as they arrive, so no frame is held that could be dropped here.
     */
    public void clearCache() throws AVPlayerException {
    }

    public void setOnRTStreamListener(OnRTStreamListener listener) {
        this.listener = listener;
    }
}
