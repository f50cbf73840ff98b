/*
 * Builds a fixed seven-byte command frame: two header bytes, command code 22, a length byte of 0,
 * one body byte, then a two-byte checksum. Only the body byte can be set from outside, and
 * packaging recomputes the checksum on each call.
 */
package com.belrelin.protocol;

import com.fh.util.MathUtils;

/**
 * 命令
 */
public class CtrlCmd {
    private static final byte PKG_LEN = 7; // 包长度
    private static final short head = 170;   //包头2字节
    private byte cmd = 22;  //命令
    private byte len = 0; // 数据长度
    private byte cmdBody = 0;//命令
    private short check = 0;   //包内数据校验和

    public byte[] packaging() {
        byte[] heads = MathUtils.getBytes(head);
        int idx = 0;
        byte[] buf = new byte[PKG_LEN];
        buf[idx++] = heads[0];
        buf[idx++] = heads[1];
        buf[idx++] = cmd;
        buf[idx++] = len;
        buf[idx++] = cmdBody;

        check = 0;
        // Adds indices 0 to 5 as signed bytes, so index 5, still zero here, adds nothing and the
        // sum covers the header, cmd, len and body.
        for (int i = 0; i <= buf.length - 2; i++) {
            check += buf[i];
        }
        byte[] checks = MathUtils.getBytes(check);
        buf[idx++] = checks[0];
        buf[idx++] = checks[1];

        return buf;
    }

    public byte getCmdBody() {
        return cmdBody;
    }

    public void setCmdBody(byte cmdBody) {
        this.cmdBody = cmdBody;
    }
}
