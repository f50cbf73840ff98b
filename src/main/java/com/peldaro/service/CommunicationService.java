package com.peldaro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fh.util.IConstants;
import com.fh.util.UdpClintInplC;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.UdpDeviceListener;
import com.micro.util.CommandManager;
import com.micro.util.PreferencesHelper;

/**
 * The link to the drone: started with the int extra service_command (1 connect, 2 close,
 * 3 forget the kept device status). It creates the CTP client (UdpClintInplC) to the drone's
 * address and port, both read from the app's preferences, keeps each reply's first parameter in
 * CommandManager, stores the device's version text, and turns the client's callbacks into the
 * com.jieli.dvflying_* broadcasts that the screens receive. UDP binds locally whether or not the
 * drone is there, so the link counts as made (init_ctp_socket_success) at the drone's first answer;
 * the client asks for the version text as soon as its socket is up.
 */
public class CommunicationService extends Service implements IConstants {
    /** Preference (String) holding the drone's address; INSIDE_FTP_HOST_NAME when unset. */
    public static final String KEY_DRONE_HOST = "drone_host";
    /** Preference (int) holding the drone's CTP port; DEFAULT_DRONE_PORT when unset. */
    public static final String KEY_DRONE_PORT = "drone_port";
    /** The drone's UDP command port. UdpClintInplC binds the same port locally. */
    public static final int DEFAULT_DRONE_PORT = 2228;
    /** Device reply carrying the SD card state: param 0 "1" inserted / "0" not, param 1 a message. */
    public static final String CMD_SDCARD_STATE = "0052";
    /** Device reply carrying the version text (one parameter). */
    public static final String CMD_DEVICE_VERSION = "0040";
    /** Lens state reply, sent as generic data. */
    public static final String CMD_LENS_STATE = "3100";

    private static final String ACTION_PREFIX = "com.jieli.dvflying_";
    private boolean linked;
    /** A client is up or being made; set by service_command 1, cleared by 2 and by an error. */
    private boolean connecting;

    private final UdpDeviceListener deviceListener = new UdpDeviceListener() {
        @Override
        public void onCreateSuccess() {
            UdpClintInplC.getInstance().requestStatus("1", CMD_DEVICE_VERSION);
        }

        @Override
        public void onError(int code, String desc) {
            connecting = false;
            Intent intent = new Intent(ACTION_PREFIX + "device_connection_error");
            intent.putExtra(KEY_DEVICE_CONNECTION_ERROR, code);
            sendBroadcast(intent);
        }

        @Override
        public void onReceive(StateInfo stateInfo) {
            if (!linked) {
                linked = true;
                sendBroadcast(new Intent(ACTION_PREFIX + "init_ctp_socket_success"));
            }
            String cmd = stateInfo.getCmdNumber();
            String[] params = stateInfo.getParam();
            String first = params != null && params.length > 0 ? params[0] : "";
            CommandManager.getInstance().setDeviceStatus(cmd, first);
            Intent intent;
            switch (cmd) {
                case CMD_SDCARD_STATE:
                    intent = new Intent(ACTION_PREFIX + "sdcard_state");
                    intent.putExtra(KEY_SDCARD_STATE, stateInfo);
                    break;
                case CMD_LENS_STATE:
                    intent = new Intent(ACTION_PREFIX + "generic_data");
                    intent.putExtra(KEY_GENERIC_STATE, stateInfo);
                    break;
                case "0068":
                case "0129":
                case "0136":
                case "0139":
                    // Replies to the flight commands (id 3).
                    intent = new Intent(ACTION_PREFIX + "flying_data");
                    intent.putExtra(KEY_SPECIAL_STATE, stateInfo);
                    break;
                case CMD_DEVICE_VERSION:
                    PreferencesHelper.getSharedPreferences(getApplicationContext()).edit()
                            .putString(DEVICE_VERSION_MSG, first).apply();
                    // fall through: the reply is also passed on as special data
                default:
                    intent = new Intent(ACTION_PREFIX + "special_data");
                    intent.putExtra(KEY_SPECIAL_STATE, stateInfo);
                    break;
            }
            sendBroadcast(intent);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = intent == null ? -1 : intent.getIntExtra(KEY_SERVICE_CMD, -1);
        switch (command) {
            case SERVICE_CMD_INIT_SOCKET:
                // The flight screen asks twice (onCreate, onStart) before the link is up; a second
                // client would rebind the port under the first one's receive thread.
                if (connecting) {
                    break;
                }
                connecting = true;
                String host = PreferencesHelper.getSharedPreferences(this).getString(KEY_DRONE_HOST, INSIDE_FTP_HOST_NAME);
                int port = PreferencesHelper.getSharedPreferences(this).getInt(KEY_DRONE_PORT, DEFAULT_DRONE_PORT);
                // CommandHub watches the client's callbacks from its creation on.
                CommandHub.getInstance();
                UdpClintInplC client = UdpClintInplC.getInstance();
                linked = false;
                client.registerUdpDeviceListener(deviceListener);
                client.createClient(host, port);
                break;
            case SERVICE_CMD_CLOSE_SOCKET:
                connecting = false;
                UdpClintInplC.getInstance().closeClient();
                break;
            case SERVICE_CMD_CLEAR_DEVICE_STATUS:
                CommandManager.getInstance().clearDeviceStatus();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        UdpClintInplC.getInstance().unregisterUdpDeviceListener(deviceListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
