/*
 * Robolectric tests of the screens that talk to the drone, each test running against a
 * DroneStandIn on port 42303 from TestEnv. The flight-screen tests build ManualCtrlActivity with
 * "online" set and press its buttons. They check visibility at once, and they check video by
 * polling with TestEnv.await until a pixel or row of the view, drawn into a 64×48 bitmap, shows
 * the expected colour or change. One test drives the command client UdpClintInplC against a plain
 * socket, and one sends a stream reply as a broadcast.
 */
package com.peldaro.rxdrone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.fh.util.UdpClintInplC;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.udp.UdpDeviceListener;
import com.peldaro.widget.MjpegView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.DroneStandIn;

import static com.peldaro.rxdrone.TestEnv.app;
import static com.peldaro.rxdrone.TestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens on the drone's link: SD card flag from the start screen; in flight the live video, lens and
 * HD/SD switch, VR split view, control/video view, Wi-Fi icon and settings button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DroneLinkTest {
    /**
     * A new DroneStandIn is made in setUp before each test; tests change its SD card state and
     * read whether its front stream is open.
     */
    private DroneStandIn drone;

    @Before
    public void setUp() throws Exception {
        TestEnv.phone("wifi_1080P_test", 1L << 32);
        drone = TestEnv.drone(42303);
    }

    @Test
    public void startScreenConnectsAndTakesTheSdCardState() throws Exception {
        // The app's flag is first set to the opposite of the drone's state, so the await can only
        // pass once the app has taken the drone's value.
        drone.setSdCard(false);
        final MainApplication application = (MainApplication) app();
        application.setSdcardExist(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> !application.isSdcardExist());
        assertEquals(app().getString(R.string.connectsucces), ShadowToast.getTextOfLatestToast());
        // A second change on the drone side shows the flag is polled, not read only once at
        // connect.
        drone.setSdCard(true);
        await(application::isSdcardExist);
    }

    @Test
    public void flightScreenDrawsTheFrontStreamAndSwitchesLens() throws Exception {
        ManualCtrlActivity activity = flightScreen();
        final View video = activity.findViewById(R.id.jpegview);
        // Passes only when the stream is open and the top pixel is blue-heavy; after the lens
        // button it must turn green-heavy with blue under 120, so the drawn picture has to change.
        await(() -> drone.isFrontStreamOpen() && Color.blue(pixel(video)) > 150);
        activity.findViewById(R.id.con_rev).performClick();
        await(() -> Color.green(pixel(video)) > 120 && Color.blue(pixel(video)) < 120);
    }

    @Test
    public void hdSdSwitchReopensTheStreamAtTheOtherDefinition() throws Exception {
        ManualCtrlActivity activity = flightScreen();
        final MjpegView video = (MjpegView) activity.findViewById(R.id.jpegview);
        // A compress width of 1280 marks HD and 640 marks SD; the first await waits for HD frames
        // to be drawn.
        await(() -> video.getContrastCompressWidth() == 1280 && Color.blue(pixel(video)) > 150);
        activity.findViewById(R.id.con_vga).performClick();
        // Checked right after the click, with no wait, so the video view is hidden as soon as the
        // switch is pressed and shown again only once the reopened stream is at 640.
        assertEquals(View.GONE, video.getVisibility());
        await(() -> video.getContrastCompressWidth() == 640 && video.getVisibility() == View.VISIBLE);
        // A person switches back after a while, not before the reopen's last replies are in.
        TestEnv.run(1000);
        activity.findViewById(R.id.con_vga).performClick();
        await(() -> video.getContrastCompressWidth() == 1280 && video.getVisibility() == View.VISIBLE);
    }

    @Test
    public void vrSplitViewShowsTheStreamTwiceInHdAndSd() throws Exception {
        final ManualCtrlActivity activity = flightScreen();
        final View half = activity.findViewById(R.id.jpegview1);
        activity.findViewById(R.id.con_vr).performClick();
        assertEquals(View.VISIBLE, half.getVisibility());
        // The split half becomes visible on the click itself, but its picture arrives later, hence
        // the await on its colour.
        await(() -> Color.blue(pixel(half)) > 150);
        activity.findViewById(R.id.con_vga).performClick();
        await(() -> ((MjpegView) activity.findViewById(R.id.jpegview)).getContrastCompressWidth() == 640);
        // After the switch to SD, a row is captured and must change again, which shows the half
        // view keeps getting new frames at the other definition.
        TestEnv.run(200);
        final int[] row = row(half);
        await(() -> !Arrays.equals(row, row(half)));
        activity.findViewById(R.id.con_vr).performClick();
        assertEquals(View.GONE, half.getVisibility());
    }

    @Test
    public void carButtonsToggleControlAndVideoView() throws Exception {
        ManualCtrlActivity activity = flightScreen();
        View background = activity.findViewById(R.id.operator_background);
        View video = activity.findViewById(R.id.jpegview);
        View half = activity.findViewById(R.id.jpegview1);
        // Each car button is a toggle, and con_rl_carrr switches between the control background
        // and the video. The second press on con_rl_carrr hides the half view as well, even though
        // con_vrcar had shown it.
        activity.findViewById(R.id.con_vrcar).performClick();
        assertEquals(View.GONE, half.getVisibility());
        activity.findViewById(R.id.con_rl_carrr).performClick();
        assertEquals(View.GONE, background.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        activity.findViewById(R.id.con_vrcar).performClick();
        assertEquals(View.VISIBLE, half.getVisibility());
        activity.findViewById(R.id.con_rl_carrr).performClick();
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.GONE, half.getVisibility());
    }

    @Test
    public void wifiIconFollowsTheRssiAndOpensWifiSettings() throws Exception {
        WifiInfo info = ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // The RSSI is set before the screen opens so the first icon check sees -60; -60 must map
        // to wifi_three and -90 to wifi_one.
        shadowOf(info).setRssi(-60);
        ManualCtrlActivity activity = flightScreen();
        final ImageView icon = (ImageView) activity.findViewById(R.id.con_wificar);
        await(() -> icon(icon) == R.mipmap.wifi_three);
        shadowOf(info).setRssi(-90);
        await(() -> icon(icon) == R.mipmap.wifi_one);
        // Switches to the video view first, so the later checks show that the icon tap also
        // returns to the control view.
        activity.findViewById(R.id.con_rl_carrr).performClick();
        icon.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.operator_background).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.jpegview).getVisibility());
    }

    /** The command client created anew still sends; a frame's length counts payload bytes (3 characters, 9 bytes). */
    @Test
    public void recreatedClientStillSendsAndCountsPayloadBytes() throws Exception {
        DatagramSocket peer = new DatagramSocket(null);
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress("127.0.0.3", 42305));
        peer.setSoTimeout(2000);
        // A one-element array, because the anonymous listener can only change a field of an
        // effectively final local.
        final int[] created = {0};
        UdpDeviceListener listener = new UdpDeviceListener() {
            public void onCreateSuccess() { created[0]++; }
            public void onError(int code, String desc) { }
            public void onReceive(StateInfo stateInfo) { }
        };
        UdpClintInplC client = UdpClintInplC.getInstance();
        client.registerUdpDeviceListener(listener);
        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
        // Each create after the first replaces a working socket.
        for (int i = 1; i <= 8; i++) {
            client.createClient("127.0.0.3", 42305);
            final int n = i;
            // Each round waits until the listener has counted exactly this many creates before
            // sending, so every send goes through the newest socket.
            await(() -> created[0] == n);
            TestEnv.run(100);
            client.sendCommand("1", "0068", "无人机");
            peer.receive(packet);
            String frame = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            // The command number "1" is sent as 0001, and each of the three characters takes three
            // bytes in UTF-8, so the length field is 0009.
            assertEquals("CTP:0001 0068 0009 无人机", frame);
        }
        client.unregisterUdpDeviceListener(listener);
        peer.close();
    }

    @Test
    public void rearStreamReplyWithoutSizesIsPassedOver() throws Exception {
        flightScreen();
        StateInfo reply = new StateInfo();
        reply.setCmdNumber("0061");
        reply.setParam(new String[]{"0"});
        app().sendBroadcast(new Intent("com.jieli.dvflying_special_data").putExtra("special_state", reply));
        // The broadcast is only delivered when the main looper runs, so idling it makes the
        // receiver handle the reply within this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ManualCtrlActivity flightScreen() {
        return Robolectric.buildActivity(ManualCtrlActivity.class,
                new Intent(app(), ManualCtrlActivity.class).putExtra("online", true)).setup().get();
    }

    private static int icon(ImageView view) {
        // The resource id the ImageView's drawable was loaded from, so tests can compare it with
        // R.mipmap ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The middle row of the view as drawn, where the drone's picture has its moving square. */
    private static int[] row(View view) {
        Bitmap bitmap = draw(view);
        int[] row = new int[64];
        // Copies 64 pixels of row 24, the middle of the 48-row bitmap, with a stride of 64.
        bitmap.getPixels(row, 0, 64, 0, 24, 64, 1);
        return row;
    }

    /** A pixel near the top of the view as drawn, where the drone's picture has its plain colour. */
    private static int pixel(View view) {
        return draw(view).getPixel(32, 4);
    }

    private static Bitmap draw(View view) {
        // Lays the view out at 64×48 whatever its measured size, so the fixed coordinates used by
        // pixel and row always fall inside it; this changes the view's real bounds.
        view.layout(0, 0, 64, 48);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
