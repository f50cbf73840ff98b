package com.peldaro.rxdrone;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import android.support.v4.content.FileProvider;

import com.fh.util.AppUtils;
import com.fh.util.UdpClintInplC;
import com.micro.util.CommandManager;
import com.micro.util.PreferencesHelper;
import com.peldaro.service.CommunicationService;
import com.peldaro.widget.ManualView;
import com.peldaro.widget.RockerBgLView;
import com.peldaro.widget.RockerBgView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.Deflater;

import standin.DroneStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone gives the app, set up as the start command and the tests need it: permissions,
 * the Wi-Fi SSID, mounted storage with free space, a notification sound, a video encoder, the
 * drone stand-in at the drone-address setting,
 * and a main looper run in step with the clock that also runs the services the app starts.
 */
public final class TestEnv {
    private TestEnv() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static DroneStandIn drone;

    /** The app's running services, one each, as Android keeps them. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Grants the manifest's permissions, mounts external storage with the given free bytes, sets the
     * SSID. What an earlier test left is undone first: its services, drone link, drone stand-in,
     * kept device status and handedness.
     */
    public static void phone(String ssid, long freeBytes) throws Exception {
        // The drone link's service goes first, so that no reply of the old link reaches it while
        // the others are destroyed (each destroy runs the main looper).
        ServiceController<? extends Service> link = services.remove(CommunicationService.class.getName());
        if (link != null) {
            link.destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        // A drone link left open by an earlier test would go on polling on its threads.
        UdpClintInplC.getInstance().closeClient();
        if (drone != null) {
            drone.stop();
            drone = null;
        }
        CommandManager.getInstance().clearDeviceStatus();
        ManualView.setIsRight(false);
        RockerBgView.setR(false);
        RockerBgLView.setR(false);
        // FileProvider keeps the storage root of the first test; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Each test's clock starts anew, so the last click of an earlier test must not count.
        forgetLastClick();
        Application app = app();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, (int) (freeBytes / 4096), (int) (freeBytes / 4096));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The phone's notification sound, which the trim buttons play.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        videoEncoder();
    }

    /**
     * The host's video encoder for recording (AvcEncoder's "video/avc"): Robolectric's MediaCodec
     * copies 512-byte buffers unless told otherwise, too small for a 1280x720 frame. This one takes
     * a whole NV12 frame and deflates it; Robolectric's MediaMuxer writes the samples to the file.
     */
    private static void videoEncoder() {
        int frame = 1280 * 720 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frame, frame + 1024, (in, out) -> {
            byte[] raw = new byte[in.remaining()];
            in.get(raw);
            byte[] packed = new byte[out.remaining()];
            Deflater deflater = new Deflater(Deflater.BEST_SPEED);
            deflater.setInput(raw);
            deflater.finish();
            out.put(packed, 0, deflater.deflate(packed));
            deflater.end();
        }));
    }

    /** Lets the next click past AppUtils.isFastDoubleClick, which keeps the last click in a static. */
    public static void forgetLastClick() throws Exception {
        Field lastClick = AppUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    /**
     * Starts the drone stand-in on 127.0.0.2 at the given port and points the drone-address setting
     * at it; the next test's phone() stops it.
     */
    public static DroneStandIn drone(int port) throws Exception {
        PreferencesHelper.getSharedPreferences(app()).edit()
                .putString(CommunicationService.KEY_DRONE_HOST, DroneStandIn.DEFAULT_HOST)
                .putInt(CommunicationService.KEY_DRONE_PORT, port).commit();
        drone = new DroneStandIn(DroneStandIn.DEFAULT_HOST, port,
                DroneStandIn.DEFAULT_FRAME_HOST, DroneStandIn.DEFAULT_FRAME_PORT);
        drone.start();
        return drone;
    }

    /** Runs the main looper for the given time, starting each service that the app asked for. */
    public static void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 25) {
            step();
        }
    }

    /** Runs the main looper until the condition holds (10 s at most) and asserts it. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            step();
        }
        assertTrue(condition.call());
    }

    private static void step() throws Exception {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create();
                services.put(name, service);
            }
            service.withIntent(started).startCommand(0, 1);
        }
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
    }
}
