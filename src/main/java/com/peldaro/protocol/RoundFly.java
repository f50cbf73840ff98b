/*
 * Builds a 25-byte command frame with a new array on each packaging() call. The frame holds header
 * 0x55aa as two bytes, command 0x13, a length byte, 8-byte longitude and latitude, one byte each
 * for radius, speed and direction, and a two-byte additive checksum.
 */
package com.peldaro.protocol;

import com.fh.util.MathUtils;

/**
 * 环绕飞行
 *
 */
public class RoundFly {

    private final static short head = 0x55aa;//帧头
    private byte cmd = 0x13;//指令
    /**
     * 0x15 is 21, the count of bytes written after it: 8 + 8 + 1 + 1 + 1 + 2.
     */
    private byte len = 0x15;
    private long lng = 0;
    private long lat = 0;
    private byte radius = 0;
    private byte speed = 0;
    private byte direction = 0;
    private short check = 0;
    private final static byte PKG_LEN = 25;//数据包长度

    public RoundFly() {
    }

    /**
     * 数据打包
     */
    public byte[] packaging(long longitude, long latitude, byte radius,
            byte speed, byte direction) {

        byte[] longitude_ = MathUtils.getBytes(longitude);
        byte[] latitude_ = MathUtils.getBytes(latitude);

        byte[] head_ = MathUtils.getBytes(head);

        byte[] result = new byte[PKG_LEN];
        int index = 0;
        result[index++] = head_[0];
        result[index++] = head_[1];

        result[index++] = cmd;
        result[index++] = len;

        //longitude
        for (int i = 0; i < 8; i++) {
            result[index++] = longitude_[i];
        }
        //latitude
        for (int i = 0; i < 8; i++) {
            result[index++] = latitude_[i];
        }

        result[index++] = radius;
        result[index++] = speed;
        result[index++] = direction;

        //校验和: 累加校验码之前的字节
        check = 0;
        // The loop includes index 23, which is still zero before the checksum is written. The
        // total is bytes 0 to 22, summed as signed values with 16-bit wraparound.
        for (int i = 0; i <= result.length - 2; i++) {
            check += result[i];
        }
        byte[] checkBytes = MathUtils.getBytes(check);
        result[index++] = checkBytes[0];
        result[index++] = checkBytes[1];

        return result;
    }
}
