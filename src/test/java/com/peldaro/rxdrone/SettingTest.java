package com.peldaro.rxdrone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fh.util.AppUtils;
import com.fh.util.FtpHandlerThread;
import com.fh.util.IConstants;
import com.micro.util.CommandManager;
import com.micro.util.PreferencesHelper;
import com.peldaro.widget.MicroTrimView;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import standin.DroneStandIn;

import static com.peldaro.rxdrone.TestEnv.app;
import static com.peldaro.rxdrone.TestEnv.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen opened from the start screen: its settings as the flight screen reads them, and the firmware upload. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Bytes of the test firmware image; the upload test compares the file that reaches the FTP
     * home with them byte for byte.
     */
    private static final byte[] FIRMWARE = {0x52, 0x58, 0x01, 0x02};
    /**
     * JUnit creates and deletes this folder for each test, and startFtp takes the FTP user's home
     * from it, so nothing uploaded carries into the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DroneStandIn drone;
    /**
     * Kept after startFtp so a test can delete the FTP user midway and read back the listener's
     * bound port.
     */
    private FtpServerFactory ftpFactory;
    /**
     * Null unless startFtp ran; tearDown stops it only in that case.
     */
    private FtpServer ftp;
    private File ftpHome;

    @Before
    public void setUp() throws Exception {
        TestEnv.phone("wifi_1080P_test", 1L << 32);
        drone = TestEnv.drone(42307);
    }

    @After
    public void tearDown() throws Exception {
        // Runs whether or not the test wrote the file, so each test starts without firmware;
        // File.delete just returns false when the file is absent.
        firmware().delete();
        if (ftp != null) {
            ftp.stop();
        }
    }

    @Test
    public void handednessTurnsTheSticksOfTheFlightScreen() throws Exception {
        SettingActivity setting = openSettings(R.id.toSet);
        assertTrue(((CompoundButton) setting.findViewById(R.id.left)).isChecked());
        assertFalse(setting.findViewById(R.id.switch_right).isShown());  // the radio group sets it
        assertTrue(setting.findViewById(R.id.right).isShown());
        setting.findViewById(R.id.right).performClick();
        assertTrue(data().getBoolean("right", false));
        // Built only after the click, so it is created with right=true: the wheel whose id ends in
        // V then carries the horizontal rocker background and the other wheel the vertical one.
        ManualCtrlActivity flight = Robolectric.buildActivity(ManualCtrlActivity.class).setup().get();
        assertEquals(R.mipmap.rocker_h_bg, shadowOf(flight.findViewById(R.id.rudderBtnWheelV).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.rocker_v_bg, shadowOf(flight.findViewById(R.id.rudderBtnWheel).getBackground()).getCreatedFromResId());
    }

    @Test
    public void englishRebuildsTheScreenAndHoldsOnTheFlightScreen() throws Exception {
        // Opened with toSetCar rather than toSet; the start screen routes both to SettingActivity.
        SettingActivity setting = openSettings(R.id.toSetCar);
        // Chinese is the default at first, so the later English locale is a real change.
        assertEquals("zh", Locale.getDefault().getLanguage());
        CompoundButton english = (CompoundButton) setting.findViewById(R.id.english);
        english.performClick();
        assertTrue(data().getBoolean("english", false));
        assertEquals("en", setting.getResources().getConfiguration().locale.getLanguage());
        // The click rebuilds the screen, so the view looked up after it is a new object, and both
        // the english radio button and the switch_en toggle must come back checked.
        assertNotSame(english, setting.findViewById(R.id.english));
        assertTrue(((CompoundButton) setting.findViewById(R.id.english)).isChecked());
        assertTrue(((CompoundButton) setting.findViewById(R.id.switch_en)).isChecked());
        // Building the flight screen afterwards must leave the process default locale English.
        Robolectric.buildActivity(ManualCtrlActivity.class).setup();
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void voiceOnShowsAndBackClicksAloud() throws Exception {
        SettingActivity setting = openSettings(R.id.toSet);
        setting.findViewById(R.id.open_voice).performClick();
        assertTrue(data().getBoolean("voice", false));
        assertTrue(((CompoundButton) setting.findViewById(R.id.switch_voice)).isChecked());
        // soundPool is private, so reflection fetches it to reach Robolectric's record of
        // playbacks.
        Field pool = SettingActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sound = shadowOf((SoundPool) pool.get(setting));
        // Back must finish the screen and play button46 again at left volume 0.9.
        setting.findViewById(R.id.set_back).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(0.9f, sound.getResourcePlaybacks(R.raw.button46).get(1).leftVolume, 0f);  // after the voice click's
    }

    @Test
    public void savedTrimsReachTheFlightScreenAndResetTo128() throws Exception {
        // Trims stored before the screen opens; switch_save sets saveparam, and the flight screen
        // built after it must show these values on its trim views.
        data().edit().putInt("trim1", 60).putInt("trim2", 70).putInt("trim4", 80).commit();
        SettingActivity setting = openSettings(R.id.toSet);
        setting.findViewById(R.id.switch_save).performClick();
        assertTrue(data().getBoolean("saveparam", false));
        ManualCtrlActivity flight = Robolectric.buildActivity(ManualCtrlActivity.class).setup().get();
        assertEquals(60, ((MicroTrimView) flight.findViewById(R.id.trim_1)).getPosition());
        assertEquals(70, ((MicroTrimView) flight.findViewById(R.id.trim_2)).getPosition());
        assertEquals(80, ((MicroTrimView) flight.findViewById(R.id.trim_4)).getPosition());
        // Reset must toast reset_suc and write 128 back for each of trim1, trim2 and trim4.
        setting.findViewById(R.id.set_resetparm).performClick();
        assertEquals(app().getString(R.string.reset_suc), ShadowToast.getTextOfLatestToast());
        for (String trim : new String[]{"trim1", "trim2", "trim4"}) {
            assertEquals(128, data().getInt(trim, 0));
        }
    }

    @Test
    public void firmwareVersionShownAndUploadLandsOnTheDrone() throws Exception {
        // Built here, not inside openSettings, so the test can wait for this screen's version
        // query before opening settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> PreferencesHelper.getSharedPreferences(app()).getString("device_version_msg", null) != null);
        SettingActivity setting = openSettings(main, R.id.toSet);
        // The firmware version is shown with a leading space; the app version text must contain
        // v10.0.
        assertEquals(" V1.5", ((TextView) setting.findViewById(R.id.wifi_version)).getText().toString());
        assertTrue(((TextView) setting.findViewById(R.id.wifiapp_version)).getText().toString().contains("v10.0"));
        // Both the firmware file and the server must exist before the click that starts the
        // upload.
        writeFirmware();
        startFtp();
        setting.findViewById(R.id.update_wifi).performClick();
        // A status under key 0035 serves as the sign that the transfer is done, after which the
        // file in the FTP home must equal FIRMWARE.
        await(() -> CommandManager.getInstance().getDeviceStatus("0035") != null);
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(ftpHome, FtpHandlerThread.FIRMWARE_NAME).toPath()));
        // Right after the transfer the dialog is still up and no success toast has shown; only
        // after 10 simulated seconds of the main looper does the toast appear and the dialog
        // close.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowToast.showedToast(app().getString(R.string.update_succ)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ShadowToast.showedToast(app().getString(R.string.update_succ)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadWithoutFirmwareOrRefusedFails() throws Exception {
        // No firmware file exists at this point, so the first upload must fail with update_fail
        // and leave no dialog showing.
        SettingActivity setting = openSettings(R.id.toSet);
        startFtp();
        setting.findViewById(R.id.update_wifi).performClick();
        await(() -> ShadowToast.showedToast(app().getString(R.string.update_fail)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clears recorded toasts so the second await sees only the second failure.
        ShadowToast.reset();
        writeFirmware();
        // Without the user the login fails though the file now exists, so the FTP home must stay
        // empty.
        ftpFactory.getUserManager().delete("FTPX");
        setting.findViewById(R.id.update_wifi).performClick();
        await(() -> ShadowToast.showedToast(app().getString(R.string.update_fail)));
        assertEquals(Collections.emptyList(), Arrays.asList(ftpHome.list()));
    }

    @Test
    public void rebuildKeepsOneUploadThreadThatLeavingQuits() throws Exception {
        // Counted before the screen exists, so threads of that name left by other tests do not
        // skew the check.
        long before = uploadThreads();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        controller.get().findViewById(R.id.open_voice).performClick();  // rebuilds the screen
        // Creation plus one rebuild must still add just one thread.
        assertEquals(before + 1, uploadThreads());
        // Destroying the screen must end its thread; await polls up to 400 steps of 25 ms.
        controller.pause().stop().destroy();
        await(() -> uploadThreads() == before);
    }

    private static long uploadThreads() {
        // Only live threads are listed, so a quit thread drops out of the count once it has ended.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("personal_setting_thread")).count();
    }

    private static SettingActivity openSettings(int button) {
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get(), button);
    }

    /** Presses the given button of the start screen and opens the settings screen it asks for. */
    private static SettingActivity openSettings(MainActivity main, int button) {
        // The click may start other activities too; the loop skips them until the SettingActivity
        // intent.
        main.findViewById(button).performClick();
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!SettingActivity.class.getName().equals(intent.getComponent().getClassName()));
        // Built from that same intent, so any extras the start screen put on it reach the settings
        // screen.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static SharedPreferences data() {
        // The private "data" file holds the settings screen's flags and trims, apart from the
        // PreferencesHelper file holding device_version_msg and ftp_port.
        return app().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private static File firmware() {
        // The one path shared by writeFirmware and tearDown, built from the app name, the firmware
        // directory and the firmware file name.
        return new File(AppUtils.splicingFilePath(((MainApplication) app()).getAppName(),
                IConstants.FIRMWARE_DIR, FtpHandlerThread.FIRMWARE_NAME, null));
    }

    private static void writeFirmware() throws Exception {
        // On fresh storage the firmware directory may not exist yet, so it is created first.
        firmware().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(firmware())) {
            out.write(FIRMWARE);
        }
    }

    /** The drone's FTP server: user FTPX / 12345678 with a temp home, at the drone's address and a free port (pref ftp_port). */
    private void startFtp() throws Exception {
        // A new folder on each call; in uploadWithoutFirmwareOrRefusedFails it stays empty because
        // both uploads fail.
        ftpHome = tmp.newFolder();
        ftpFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(DroneStandIn.DEFAULT_HOST);
        // Port 0 lets the system pick a free port; the real one is read back from the listener
        // after start.
        listener.setPort(0);
        ftpFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("FTPX");
        user.setPassword("12345678");
        user.setHomeDirectory(ftpHome.getPath());
        // WritePermission lets the user store the uploaded file.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        ftpFactory.getUserManager().save(user);
        ftp = ftpFactory.createServer();
        ftp.start();
        PreferencesHelper.getSharedPreferences(app()).edit().putInt("ftp_port", ftpFactory.getListener("default").getPort()).commit();
    }
}
