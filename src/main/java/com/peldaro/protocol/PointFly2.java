/*
 * Builds a 27-byte command frame with a new array on each packaging() call. The frame holds header
 * 0x55aa split into two bytes, command 0x12, a length byte, a num byte, 8-byte longitude and
 * latitude, 2-byte height, speed, acceleration, and a two-byte additive checksum.
 */
package com.peldaro.protocol;

import com.fh.util.MathUtils;

/**
 * 定点飞行
 *
 */
public class PointFly2 {

    private final static short head = 0x55aa;//帧头
    private byte cmd = 0x12;//指令
    /**
     * 0x17 is 23, the count of bytes written after it: 1 + 8 + 8 + 2 + 1 + 1 + 2.
     */
    private byte len = 0x17;
    private byte num = 00;
    private long lng = 0;
    private long lat = 0;
    private short height = 0;
    private byte speed = 0;
    private byte acceleration = 0;
    private short check = 0;
    private final static byte PKG_LEN = 27;//数据包长度

    public PointFly2() {
    }

    /**
     * 数据打包
     */
    public byte[] packaging(byte num, long longitude, long latitude, short height,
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
        // num moves every later field one byte further along than in PointFly, which is why this
        // frame is 27 bytes, not 26.
        result[index++] = num;

        //longitude
        for (int i = 0; i < 8; i++) {
            result[index++] = longitude_[i];
        }
        //latitude
        for (int i = 0; i < 8; i++) {
            result[index++] = latitude_[i];
        }

        for (int i = 0; i < height_.length; i++) {
            result[index++] = height_[i];
        }

        result[index++] = speed;
        result[index++] = acceleration;

        //校验和: 累加校验码之前的字节
        check = 0;
        // The loop stops at index 25, the still-zero first checksum slot, so only bytes 0 to 24
        // add to the sum, each as a signed value.
        for (int i = 0; i <= result.length - 2; i++) {
            check += result[i];
        }
        byte[] checkBytes = MathUtils.getBytes(check);
        result[index++] = checkBytes[0];
        result[index++] = checkBytes[1];

        return result;
    }
}
