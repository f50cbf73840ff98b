/*
 * Builds a ten-byte flight control frame: two header bytes, command code 21, length byte 6, then
 * roll, pitch, gas and yaw, then a two-byte checksum. Callers set the four axis values and call
 * packaging, which builds a new array and checksum on each call.
 */
package com.belrelin.protocol;

import com.fh.util.MathUtils;

/**
 * 控制协议
 */
public class CtrlFly {
    private static final byte PKG_LEN = 10; // 包长度
    private static final short head = 170; //包头2字节
    private byte cmd = 21;  //命令
    private byte len = 6; // 数据长度
    /**
     * 以下为有效数据
     */
    private byte roll = 0;
    private byte pitch = 0;
    private byte gas = 0;
    private byte yaw = 0;
    private short check = 0;  //包内数据校验和

    public byte[] packaging() {
        byte[] heads = MathUtils.getBytes(head);
        int idx = 0;
        byte[] buf = new byte[PKG_LEN];
        buf[idx++] = heads[0];
        buf[idx++] = heads[1];
        buf[idx++] = cmd;
        buf[idx++] = len;
        buf[idx++] = roll;
        buf[idx++] = pitch;
        buf[idx++] = gas;
        buf[idx++] = yaw;

        check = 0;
        // Adds indices 0 to 8 into a short; index 8 is still zero, so only the first eight bytes
        // count. Bytes are signed, so a roll of -10 lowers the sum by 10.
        for (int i = 0; i <= buf.length - 2; i++) {
            check += buf[i];
        }
        byte[] checks = MathUtils.getBytes(check);
        buf[idx++] = checks[0];
        buf[idx++] = checks[1];
        return buf;
    }

    public byte getRoll() {
        return roll;
    }

    public void setRoll(byte roll) {
        this.roll = roll;
    }

    public byte getPitch() {
        return pitch;
    }

    public void setPitch(byte pitch) {
        this.pitch = pitch;
    }

    public byte getGas() {
        return gas;
    }

    public void setGas(byte gas) {
        this.gas = gas;
    }

    public byte getYaw() {
        return yaw;
    }

    public void setYaw(byte yaw) {
        this.yaw = yaw;
    }
}
