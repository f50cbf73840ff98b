/*
 * Robolectric tests of the start screen: which panel and SSID it shows for the phone's Wi-Fi, the
 * permission and settings requests and services it starts, and the start button's intent to the
 * flight screen with its online flag. Each test calls TestEnv.phone first to reset the phone and
 * set the SSID. A drone-style SSID gives the connected panel and a CommunicationService start;
 * HomeNet gives the other panel and no such start. Started activities and services are not run
 * here but read back from Robolectric's queues by startedActivity and startedService, which
 * consume entries as they search.
 */
package com.peldaro.rxdrone;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.peldaro.service.CommunicationService;
import com.peldaro.service.ScanLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static com.peldaro.rxdrone.TestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the start screen, its Wi-Fi check both ways, and the start button into flight. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheStartScreenThatAsksForPermissionsAndScansMedia() throws Exception {
        TestEnv.phone("wifi_1080P_test", 1L << 32);
        // All permissions are granted by phone(); these two are taken back so the screen must ask
        // for them.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        // Setting the app-op to errored makes the write-settings check fail, so the app must send
        // the user to the system settings page.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        assertTrue(app() instanceof MainApplication);
        // The launch intent comes from the manifest's launcher entry, so this checks that the
        // start screen is the launcher.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.startBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.albumBtn).getVisibility());
        // Only the most recent request is checked: its code must be 1 and it must include storage
        // write.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Write-settings cannot be granted through a runtime request, so the system's
        // manage-write-settings page is opened instead.
        assertNotNull(startedActivity(Settings.ACTION_MANAGE_WRITE_SETTINGS, null));
        Intent scan = startedService(ScanLocationService.class);
        // The -1 default makes a missing command extra fail the check.
        assertEquals(ScanLocationService.APP_GETDATA, scan.getIntExtra(ScanLocationService.EXTRA_CMD, -1));
    }

    @Test
    public void droneSsidShowsConnectedPanelAndAsksServiceToConnect() throws Exception {
        TestEnv.phone("wifi_1080P_5a3f", 1L << 32);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.conntectRL).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.noConnectRL).getVisibility());
        // phone() wraps the SSID in quotes as Android reports it; the screen must show it without
        // them.
        assertEquals("wifi_1080P_5a3f", ((TextView) activity.findViewById(R.id.m_ssid)).getText().toString());
        // The communication service must be started with service_command 1.
        assertEquals(1, startedService(CommunicationService.class).getIntExtra("service_command", -1));
    }

    /** Only the Wi-Fi check of create and start: a later FH camera search may still find a camera. */
    @Test
    public void otherSsidShowsNotConnectedPanel() throws Exception {
        TestEnv.phone("HomeNet", 1L << 32);
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().start().get();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.conntectRL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnectRL).getVisibility());
        // startedService drains the whole queue and returns null when no CommunicationService
        // start is in it.
        assertNull(startedService(CommunicationService.class));
    }

    @Test
    public void startButtonOpensTheWholeFlightScreen() throws Exception {
        TestEnv.phone("wifi_1080P_test", 1L << 32);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only queues the intent; the test then builds the flight screen from it.
        main.findViewById(R.id.startBtn).performClick();
        Intent flight = startedActivity(null, ManualCtrlActivity.class);
        // online is true because the phone is on the drone network when the button is clicked.
        assertTrue(flight.getBooleanExtra("online", false));

        Activity activity = Robolectric.buildActivity(ManualCtrlActivity.class, flight).setup().get();
        List<Integer> ids = Arrays.asList(R.id.leftRudder, R.id.rightRudder, R.id.trim_1, R.id.trim_2, R.id.trim_3,
                R.id.trim_4, R.id.con_rockercon, R.id.con_takeoff, R.id.con_land, R.id.con_stop, R.id.con_back);
        for (int id : ids) {
            // The view's resource entry name is the failure message, so a missing view is named.
            assertNotNull(app().getResources().getResourceEntryName(id), activity.findViewById(id));
        }
        // isShown also needs every parent visible, so the takeoff control is really on screen.
        assertTrue(activity.findViewById(R.id.con_takeoff).isShown());
    }

    @Test
    public void startButtonIsOfflineOnceThePhoneLeftTheDroneNetwork() throws Exception {
        TestEnv.phone("wifi_1080P_test", 1L << 32);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The SSID changes while the screen is open; the full pause-to-resume cycle runs the
        // start-time Wi-Fi check again.
        TestEnv.phone("HomeNet", 1L << 32);
        controller.pause().stop().restart().start().resume();
        controller.get().findViewById(R.id.startBtn).performClick();
        // Default true, so only an explicit false passes.
        assertFalse(startedActivity(null, ManualCtrlActivity.class).getBooleanExtra("online", true));
    }

    private static Intent startedService(Class<?> cls) {
        Intent intent;
        // Intents passed over are consumed and lost to later calls.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    /** The next started activity with this action, or (action null) of this class. */
    private static Intent startedActivity(String action, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            // An intent sent by action alone may have no component, hence the null check before
            // the class name is compared.
            if (action != null ? action.equals(intent.getAction())
                    : intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }
}
