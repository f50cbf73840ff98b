/*
 * Drives CommunicationService under Robolectric against a DroneStandIn over loopback and checks
 * what the service broadcasts. setUp stores the drone's host and port in shared preferences and
 * registers one receiver for five actions, so each matching broadcast lands in received; await
 * then idles the main looper and polls that list. The service is started by intents whose
 * service_command extra is 1, 2 or 3, and the tests expect 1 to connect, 2 to drop the link and 3
 * to clear the kept device status. CommandHub and CommandManager are reached through getInstance,
 * so their state can outlive a test, and tearDown sends 2 before destroying the service.
 */
package com.peldaro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.micro.util.CommandManager;
import com.micro.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import standin.DroneStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CommunicationService's link to the drone stand-in: connect, reply broadcasts, kept status, errors. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {
    /**
     * The port written to preferences as the drone's; the error test binds this same port itself
     * to make the connection fail.
     */
    private static final int PORT = 42228;
    /**
     * Filled by the receiver on the main looper; await removes each intent it returns, so one
     * broadcast satisfies only one wait.
     */
    private final List<Intent> received = new ArrayList<>();
    private ServiceController<CommunicationService> service;
    private DroneStandIn drone;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the host and port are stored before the service is
        // created below.
        PreferencesHelper.getSharedPreferences(context).edit()
                .putString(CommunicationService.KEY_DRONE_HOST, "127.0.0.2")
                .putInt(CommunicationService.KEY_DRONE_PORT, PORT).commit();
        IntentFilter filter = new IntentFilter();
        // Every action gets the com.jieli.dvflying_ prefix; a broadcast under any other action is
        // never recorded.
        for (String a : new String[]{"init_ctp_socket_success", "device_connection_error", "sdcard_state",
                "special_data", "generic_data"}) {
            filter.addAction("com.jieli.dvflying_" + a);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
        service = Robolectric.buildService(CommunicationService.class).create();
    }

    @After
    public void tearDown() {
        // Runs after every test, even one that failed midway, so the hub is left inactive for the
        // next test; drone stays null in the error test, which starts none.
        command(2);
        service.destroy();
        if (drone != null) {
            drone.stop();
        }
    }

    private void command(int cmd) {
        // The command number doubles as the start id.
        service.withIntent(new Intent().putExtra("service_command", cmd)).startCommand(0, cmd);
    }

    /** Runs the main looper until a broadcast with this action (and reply command) arrives. */
    private Intent await(String action, String cmd) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, before failing; each round idles the main
        // looper so queued broadcasts reach the receiver first.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                // generic_data keeps its StateInfo under generic_state and the other actions are
                // read under special_state; where that extra is absent info is null, which only
                // matters when a command number is asked for.
                StateInfo info = (StateInfo) intent.getSerializableExtra(
                        action.equals("generic_data") ? "generic_state" : "special_state");
                if (intent.getAction().equals("com.jieli.dvflying_" + action)
                        && (cmd == null || info != null && cmd.equals(info.getCmdNumber()))) {
                    // Returning right after the removal leaves the for-each loop before its
                    // iterator sees the changed list.
                    received.remove(intent);
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no broadcast " + action + " " + cmd);
    }

    @Test
    public void connectsAndTurnsRepliesIntoBroadcasts() throws Exception {
        drone = new DroneStandIn("127.0.0.2", PORT, "127.0.0.1", PORT + 1);
        drone.start();
        // With the card reported absent, the sdcard_state broadcast must carry 0 as its first
        // parameter.
        drone.setSdCard(false);
        command(1);

        await("init_ctp_socket_success", null);
        assertTrue(CommandHub.getInstance().isActive());
        StateInfo card = (StateInfo) await("sdcard_state", null).getSerializableExtra("sdcard_state");
        assertEquals("0", card.getParam()[0]);
        // The version text is read only after the 0040 reply arrives; the firmware version parsed
        // from it must equal 1.5 exactly, hence the zero delta.
        await("special_data", "0040");
        String version = PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("device_version_msg", null);
        assertEquals(1.5, Double.parseDouble(ParseHelper.parseDeviceVersionText(version).getFirmwareVersion()), 0);

        // The reply comes back as special_data, and CommandManager must also keep its value under
        // the same command number.
        CommandHub.getInstance().sendCommand("1", "0001", "0");
        StateInfo mode = (StateInfo) await("special_data", "0001").getSerializableExtra("special_state");
        assertEquals("0", mode.getParam()[0]);
        assertEquals("0", CommandManager.getInstance().getDeviceStatus("0001"));
        // A status request is answered as generic_data rather than special_data.
        CommandHub.getInstance().requestStatus("1", "3100");
        StateInfo lens = (StateInfo) await("generic_data", "3100").getSerializableExtra("generic_state");
        assertEquals("0", lens.getParam()[0]);

        // Command 3 drops the kept status, so the lookup gives null; command 2 then leaves the hub
        // inactive.
        command(3);
        assertNull(CommandManager.getInstance().getDeviceStatus("0001"));
        command(2);
        assertFalse(CommandHub.getInstance().isActive());
    }

    @Test
    public void reportsAnErrorWhenThePortIsTaken() throws Exception {
        // Holding the configured port makes the service's connection attempt fail: the error
        // broadcast must carry code 1 and the hub stay inactive. finally closes the socket so
        // later tests can bind the port.
        DatagramSocket taken = new DatagramSocket(PORT);
        try {
            command(1);
            Intent error = await("device_connection_error", null);
            assertEquals(1, error.getIntExtra("device_connection_error", -1));
            assertFalse(CommandHub.getInstance().isActive());
        } finally {
            taken.close();
        }
    }
}
