/*
 * Builds a 26-byte command frame with a new array on each packaging() call. The frame holds two
 * header bytes from the short head, command 0x11, a length byte, 8-byte longitude and latitude,
 * 2-byte height, speed, acceleration, and a two-byte additive checksum.
 */
package com.peldaro.protocol;

import com.fh.util.MathUtils;

/**
 * 定点飞行
 *
 */
public class PointFly {

    private final static short head = 0xaa;//帧头
    private byte cmd = 0x11;//指令
    /**
     * 0x16 is 22, the number of bytes written after it: 8 + 8 + 2 + 1 + 1 + 2.
     */
    private byte len = 0x16;
    private long lng = 0;
    private long lat = 0;
    private short height = 0;
    private byte speed = 0;
    private byte acceleration = 0;
    private short check = 0;
    private final static byte PKG_LEN = 26;//数据包长度

    public PointFly() {
    }

    /**
     * 数据打包
     */
    public byte[] packaging(long longitude, long latitude, short height,
            byte speed, byte acceleration) {

        byte[] longitude_ = MathUtils.getBytes(longitude);
        byte[] latitude_ = MathUtils.getBytes(latitude);
        byte[] height_ = MathUtils.getBytes(height);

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

        // This copies height_.length bytes, so the 26-byte layout holds only when getBytes(short)
        // returns two bytes.
        for (int i = 0; i < height_.length; i++) {
            result[index++] = height_[i];
        }

        result[index++] = speed;
        result[index++] = acceleration;

        //校验和: 累加校验码之前的字节
        check = 0;
        // The loop runs through index 24, the first checksum slot, which is still zero. The sum
        // therefore covers bytes 0 to 23, each added as a signed value with 16-bit wraparound.
        for (int i = 0; i <= result.length - 2; i++) {
            check += result[i];
        }
        byte[] checkBytes = MathUtils.getBytes(check);
        result[index++] = checkBytes[0];
        result[index++] = checkBytes[1];

        return result;
    }
}
