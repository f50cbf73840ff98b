/*
 * Builds a six-byte frame with no payload: two header bytes taken from the short head, the command
 * byte, a zero length byte and a two-byte additive checksum, in a new array on each packaging()
 * call.
 */
package com.peldaro.protocol;

import com.fh.util.MathUtils;

/**
 * 返航飞行
 *
 */
public class BackFly {

    private final static short head = 0xaa;//帧头
    private byte cmd = 0x14;//指令
    private byte len = 0x00;
    private short check = 0;
    private final static byte PKG_LEN = 6;//数据包长度

    public BackFly() {
    }

    /**
     * 数据打包
     */
    public byte[] packaging() {

        byte[] head_ = MathUtils.getBytes(head);

        byte[] result = new byte[PKG_LEN];
        int index = 0;
        result[index++] = head_[0];
        result[index++] = head_[1];

        result[index++] = cmd;
        result[index++] = len;

        //校验和: 累加校验码之前的字节
        check = 0;
        // Bytes are signed, so a 0xAA byte adds -86. Index 4 is still zero here, so the sum equals
        // bytes 0 to 3.
        for (int i = 0; i <= result.length - 2; i++) {
            check += result[i];
        }
        byte[] checkBytes = MathUtils.getBytes(check);
        result[index++] = checkBytes[0];
        result[index++] = checkBytes[1];

        return result;
    }
}
