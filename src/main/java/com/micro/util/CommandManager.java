package com.micro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the device's last known status per command number: the first parameter of the device's
 * last reply to that command (e.g. "0001" -> "0" video mode / "1" photo mode, "0027" -> "1" while
 * recording). CommunicationService fills it; the screens read it.
 */
public class CommandManager {
    private static CommandManager instance;
    private final Map<String, String> deviceStatus = new HashMap<>();

    private CommandManager() {
    }

    public static synchronized CommandManager getInstance() {
        if (instance == null) {
            instance = new CommandManager();
        }
        return instance;
    }

    /**
     * Returns null while the device has not answered this command.
     */
    public synchronized String getDeviceStatus(String cmdNumber) {
        return deviceStatus.get(cmdNumber);
    }

    public synchronized void setDeviceStatus(String cmdNumber, String status) {
        deviceStatus.put(cmdNumber, status);
    }

    public synchronized void clearDeviceStatus() {
        deviceStatus.clear();
    }
}
