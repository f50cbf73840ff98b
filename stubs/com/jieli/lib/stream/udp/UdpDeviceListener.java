package com.jieli.lib.stream.udp;

import com.jieli.lib.stream.beans.StateInfo;

/**
 * Stand-in for the JieLi streaming SDK's UdpDeviceListener: the command client's callbacks (socket
 * created, error code, one device reply).
 */
public interface UdpDeviceListener {
    void onCreateSuccess();

    void onError(int code, String desc);

    void onReceive(StateInfo stateInfo);
}
