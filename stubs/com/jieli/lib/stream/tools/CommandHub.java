package com.jieli.lib.stream.tools;

import com.fh.util.UdpClintInplC;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.udp.UdpDeviceListener;

/**
 * Stand-in for the JieLi streaming SDK's CommandHub: the app's command channel to the device. It
 * hands on to com.fh.util.UdpClintInplC and is active from the client's onCreateSuccess until an
 * error or until that client is closed.
 */
public class CommandHub {
    private static CommandHub instance;
    private volatile UdpClintInplC activeClient;

    private CommandHub() {
        UdpClintInplC.getInstance().registerUdpDeviceListener(new UdpDeviceListener() {
            @Override
            public void onCreateSuccess() {
                activeClient = UdpClintInplC.getInstance();
            }

            @Override
            public void onError(int code, String desc) {
                activeClient = null;
            }

            @Override
            public void onReceive(StateInfo stateInfo) {
            }
        });
    }

    public static synchronized CommandHub getInstance() {
        if (instance == null) {
            instance = new CommandHub();
        }
        return instance;
    }

    /**
     * closeClient drops UdpClintInplC's instance, so a closed client is no longer the current one.
     */
    public boolean isActive() {
        return activeClient != null && activeClient == UdpClintInplC.getInstance();
    }

    public void sendCommand(String id, String cmd, String... params) {
        UdpClintInplC.getInstance().sendCommand(id, cmd, params);
    }

    public void requestStatus(String id, String cmd) {
        UdpClintInplC.getInstance().requestStatus(id, cmd);
    }
}
