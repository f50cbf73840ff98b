package com.jieli.lib.stream.beans;

/**
 * Stand-in for the JieLi streaming SDK's DeviceVersionInfo: the device's version text, parsed by
 * ParseHelper.
 */
public class DeviceVersionInfo {
    private String firmwareVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
