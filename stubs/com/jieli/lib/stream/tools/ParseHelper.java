package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.beans.DeviceVersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JieLi streaming SDK's ParseHelper. The device's version text (the payload of
 * its reply 0040, kept in the preference device_version_msg) is read here as JSON, e.g.
 * {"firmware_version":"1.5"}.
 */
public class ParseHelper {

    /**
     * Returns null for null or unreadable text.
     */
    public static DeviceVersionInfo parseDeviceVersionText(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            DeviceVersionInfo info = new DeviceVersionInfo();
            info.setFirmwareVersion(json.getString("firmware_version"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
