package com.jieli.lib.stream.udp;

/**
 * Stand-in for the JieLi streaming SDK's UdpClientCode: text for the command client's error codes
 * (1 bind failed, 2 timed out, 3 receive failed).
 */
public class UdpClientCode {

    public static String getDescForCode(int code) {
        switch (code) {
            case 1:
                return "Socket creation failed";
            case 2:
                return "Connection timed out";
            case 3:
                return "Receiving data failed";
            default:
                return "Unknown error " + code;
        }
    }
}
