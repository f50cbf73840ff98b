package standin;

import com.peldaro.service.CommunicationService;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the drone (the device on the drone's Wi-Fi), a plain program. It listens on UDP at
 * host:port (127.0.0.2 and CommunicationService.DEFAULT_DRONE_PORT by default) for the CTP frames
 * that com.fh.util.UdpClintInplC sends, "CTP:%04d %04d %04d %s" (id, command, payload length,
 * space-separated params), and answers each in the same layout from the state it keeps in memory
 * (SD card, mode, recording, front stream, lens). Flight commands (id 3; the 0139 frames get no
 * answer) go to the flight log, datagrams not starting with "CTP:" to the serial log as hex, and a
 * datagram "FRAME?" gets one raw JPEG back. While the front stream is open it sends a generated
 * JPEG picture ~12 times a second to frameHost:framePort in AVPlayer's datagram format: byte 0 kind
 * (1 video), byte 1 resolution type (4 = 640x480, 5 = 1280x720), byte 2 rts channel (1 front), then
 * the JPEG. On the first frame from a new peer it also sends that peer the SD card state (0052).
 * <p>
 * Run: java standin.DroneStandIn [port [host [frameHost [framePort]]]]; or in-process:
 * new DroneStandIn(host, port, frameHost, framePort).start() ... stop().
 */
public class DroneStandIn {
    public static final String DEFAULT_HOST = "127.0.0.2";
    public static final int DEFAULT_PORT = CommunicationService.DEFAULT_DRONE_PORT;
    public static final String DEFAULT_FRAME_HOST = "127.0.0.1";
    public static final int DEFAULT_FRAME_PORT = 2224;
    public static final String VERSION_TEXT = "{\"firmware_version\":\"1.5\"}";
    private static final int FRAME_INTERVAL_MS = 80;
    private static final int LIGHT = 8;

    private final String host;
    private final int port;
    private final InetSocketAddress frameTarget;
    private DatagramSocket socket;
    private volatile boolean running;
    private Thread receiver;
    private Thread streamer;
    private final List<String> flightLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> serialLog = Collections.synchronizedList(new ArrayList<String>());
    private final Set<SocketAddress> peers = new HashSet<>();
    private volatile SocketAddress lastPeer;

    private volatile boolean sdCard = true;
    private volatile String mode = "1";
    private volatile boolean recording;
    private volatile boolean frontOpen;
    private volatile String definition = "1";
    private volatile boolean hd = true;
    private volatile String lens = "0";
    private int frameCount;

    public DroneStandIn(String host, int port, String frameHost, int framePort) {
        this.host = host;
        this.port = port;
        this.frameTarget = new InetSocketAddress(frameHost, framePort);
    }

    public static void main(String[] args) throws Exception {
        DroneStandIn drone = new DroneStandIn(
                args.length > 1 ? args[1] : DEFAULT_HOST,
                args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                args.length > 2 ? args[2] : DEFAULT_FRAME_HOST,
                args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_FRAME_PORT);
        drone.start();
        System.out.println("Drone stand-in on " + drone.host + ":" + drone.port);
        drone.receiver.join();
    }

    public void start() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(host, port));
        running = true;
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop();
            }
        }, "drone-receive");
        streamer = new Thread(new Runnable() {
            @Override
            public void run() {
                streamLoop();
            }
        }, "drone-stream");
        receiver.setDaemon(true);
        streamer.setDaemon(true);
        receiver.start();
        streamer.start();
    }

    public void stop() {
        running = false;
        if (socket != null) {
            socket.close();
        }
        try {
            receiver.join(2000);
            streamer.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public List<String> getFlightLog() {
        synchronized (flightLog) {
            return new ArrayList<>(flightLog);
        }
    }

    public List<String> getSerialLog() {
        synchronized (serialLog) {
            return new ArrayList<>(serialLog);
        }
    }

    /** Inserts or removes the SD card; the last peer is told (0052). */
    public void setSdCard(boolean present) {
        sdCard = present;
        SocketAddress peer = lastPeer;
        if (peer != null && running) {
            reply(peer, 1, CommunicationService.CMD_SDCARD_STATE, present ? "1" : "0");
        }
    }

    public boolean isFrontStreamOpen() {
        return frontOpen;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getMode() {
        return mode;
    }

    public String getLens() {
        return lens;
    }

    private void receiveLoop() {
        byte[] buffer = new byte[65536];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            String text = new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII);
            SocketAddress from = packet.getSocketAddress();
            if (text.equals("FRAME?")) {
                send(from, jpeg());
            } else if (text.startsWith("CTP:") && text.length() >= 19) {
                lastPeer = from;
                if (peers.add(from)) {
                    reply(from, 1, CommunicationService.CMD_SDCARD_STATE, sdCard ? "1" : "0");
                }
                handleFrame(from, text);
            } else {
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < packet.getLength(); i++) {
                    hex.append(String.format("%02x", buffer[i] & 0xff));
                }
                serialLog.add(hex.toString());
                System.out.println("drone serial: " + hex);
            }
        }
    }

    private void handleFrame(SocketAddress from, String text) {
        int id = Integer.parseInt(text.substring(4, 8));
        String cmd = text.substring(9, 13);
        int length = Integer.parseInt(text.substring(14, 18));
        String payload = text.substring(19, Math.min(text.length(), 19 + length));
        String[] params = payload.isEmpty() ? new String[0] : payload.split(" ");
        if (id == 3) {
            flightLog.add(cmd + " " + payload);
            System.out.println("drone flight: " + cmd + " " + payload);
        }
        String answer = answer(cmd, params);
        if (answer != null) {
            reply(from, id, cmd, answer);
        }
        if ("0014".equals(cmd) || "0015".equals(cmd)) {
            // A change of the recording state is announced, as the card state is.
            reply(from, 1, "0027", recording ? "1" : "0");
        }
    }

    /**
     * The reply payload for one command; params is empty for a status request.
     */
    private String answer(String cmd, String[] params) {
        boolean set = params.length > 0;
        switch (cmd) {
            case "0001": // mode: "0" video, "1" photo
                if (set) {
                    mode = params[0];
                }
                return mode;
            case "0009": // photo state: idle
            case "0012":
            case "0031": // nobody browses the card
            case "0035": // firmware update done
            case "0056":
                return "0";
            case "0013": // take photo: "0" done
                return sdCard ? "0" : "1 no sdcard";
            case "0014": // start recording: "1" started
                if (!sdCard) {
                    return "0 no sdcard";
                }
                recording = true;
                return "1";
            case "0015": // stop recording: "0" stopped
                recording = false;
                return "0";
            case "0027": // recording state
                return recording ? "1" : "0";
            case "0040":
                return VERSION_TEXT;
            case "0050": // front stream: open with (definition, size 0 = 640x480 / 1 = 1280x720)
                if (set) {
                    definition = params[0];
                    hd = params.length < 2 || !"0".equals(params[1]);
                    frontOpen = true;
                    sendStreamFrame();
                }
                return "0 " + definition + " " + (frontOpen ? "1" : "0") + " " + (hd ? "1280 720 " : "640 480 ")
                        + LIGHT + " " + (FRAME_INTERVAL_MS * 1000);
            case "0051": // front stream close
                frontOpen = false;
                return "0";
            case "0052":
                return sdCard ? "1" : "0";
            case "0054": // result, real-time voice off
                return "0 0";
            case "0057":
                return String.valueOf(LIGHT);
            case "0061": // no rear camera
                return "-1";
            case "0062":
                return "0";
            case "3100": // lens
                if (set) {
                    lens = params[0];
                }
                return lens;
            case "0068":
            case "0129":
            case "0136":
                return set ? params[0] : "0";
            case "0139": // flight frames are not answered
                return null;
            default:
                return "-1";
        }
    }

    private void reply(SocketAddress to, int id, String cmd, String payload) {
        byte[] bytes = payload.getBytes(StandardCharsets.US_ASCII);
        String frame = String.format(Locale.US, "CTP:%04d %s %04d %s", id, cmd, bytes.length, payload);
        send(to, frame.getBytes(StandardCharsets.US_ASCII));
    }

    private void send(SocketAddress to, byte[] data) {
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            if (running) {
                e.printStackTrace();
            }
        }
    }

    private void streamLoop() {
        while (running) {
            if (frontOpen) {
                sendStreamFrame();
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private synchronized void sendStreamFrame() {
        byte[] jpeg = jpeg();
        byte[] data = new byte[jpeg.length + 3];
        data[0] = 1;
        data[1] = (byte) (hd ? 5 : 4);
        data[2] = 1;
        System.arraycopy(jpeg, 0, data, 3, jpeg.length);
        send(frameTarget, data);
    }

    /**
     * A solid picture (blue for lens 0, green for lens 1) with a white square that moves each
     * frame.
     */
    private synchronized byte[] jpeg() {
        int w = hd ? 1280 : 640;
        int h = hd ? 720 : 480;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor("0".equals(lens) ? new Color(40, 90, 200) : new Color(40, 160, 60));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        int side = h / 6;
        g.fillRect((frameCount++ * 16) % (w - side), (h - side) / 2, side, side);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
