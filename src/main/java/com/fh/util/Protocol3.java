/*
 * Builds the same 8-byte packet of head, payload, XOR checksum and tail. Here byte 3 is a raw
 * value, byte 4 is a trim-adjusted channel and byte 5 is the flag byte held in keep3. Channel
 * setters add trims and clamp by speed mode, which the constructor sets to 2 (the full 0..255
 * range), and the mode methods flip bits of keep3 through a decode, modify and encode cycle.
 * packaging copies the fields at call time, so all setters must run before it.
 */
package com.fh.util;

public class Protocol3 {
    private static final int PKG_LEN = 8;
    private static final byte head = 0x66;
    private byte channel1 = (byte) 0x80;

    private byte channel2 = (byte) 0x80;

    /**
     * keep1 goes out raw as byte 3, keep2 is trim-adjusted as byte 4, and keep3 holds the flag
     * bits as byte 5.
     */
    private byte keep1 = 0;

    private byte keep2 = 0;

    private byte keep3 = 0;

    private byte checkSum1 = 0;

    private final byte tail1 = (byte) 0x99;

    /**
     * Trims are centred at 128; trim1 offsets keep2, trim2 offsets channel1 and trim4 offsets
     * channel2.
     */
    private int trim1 = 128;

    private int trim2 = 128;

    private int trim4 = 128;
    private int speed ;
    public Protocol3() {
// Starts with the widest clamp range, 0..255, for channel1 and keep2.
speed =2;
    }

    public byte[] packaging() {
        byte[] buf = new byte[PKG_LEN];
        buf[0] = head;
        buf[1] = channel1;
        buf[2] = channel2;
        buf[3] = keep1;
        buf[4] = keep2;
        buf[5] = keep3;
        checkSum1 = 0;
        // XOR of bytes 1..5; with defaults 0x80^0x80^0^0^0 = 0, so the packet is 66 80 80 00 00 00
        // 00 99.
        checkSum1 = (byte) (buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5]);
        buf[6] = (byte) (checkSum1 & 0xFF);
        buf[7] = tail1;
        return buf;
    }

    /**
     * 协议字节总长度
     *
     * @return
     */
    public int length() {
        return PKG_LEN;
    }

    /**
     * 设置通道5指令
     *
     * @param cmd
     */
    public void setCmd(byte cmd) {
        keep3 = cmd;
    }

    /**
     * 设置通道1
     *
     * @param channel1
     */
    public void setChannel1(byte channel1) {
        // The stored sum wraps in signed arithmetic, so the checks below recompute it unsigned and
        // replace out-of-range values. Example at speed 2 with trim2 118 and input 0x05: -10 + 5 =
        // -5 is stored as 0xFB, then 5 - 10 = -5 < 0 sets 0.
        this.channel1 = (byte) (trim2 - 128 + channel1);
        if (speed == 2 && (channel1 & 0xFF) + (trim2 - 128) > 255) {
            this.channel1 = (byte) (255);
        }
        if (speed == 2 && (channel1 & 0xFF) + (trim2 - 128) < 0) {
            this.channel1 = (byte) (0);

        }
        // At speed 1, sums above 206 become 206 and sums below 50 become 50.
        if (speed == 1) {
            if ((channel1 & 0xFF) + (trim2 - 128) > 206) {
                this.channel1 = (byte) (256 - 50);
            }
            if ((channel1 & 0xFF) + (trim2 - 128) < 50) {
                this.channel1 = (byte) (50);
            }

        }
        // At speed 0 the window narrows to 90..166; with trim2 128, input 0xA0 (160) passes
        // unchanged.
        if (speed == 0) {
            if ((channel1 & 0xFF) + (trim2 - 128) > 166) {
                this.channel1 = (byte) (256 - 90);
            }
            if ((channel1 & 0xFF) + (trim2 - 128) < 90) {
                this.channel1 = (byte) (90);
            }
        }

    }

    /**
     * 设置通道2
     *
     * @param channel2
     */
    public void setChannel2(byte channel2) {
        this.channel2 = (byte) (trim4 - 128 + channel2);
        if (speed == 2 && (channel2 & 0xFF) + (trim4 - 128) > 255) {
            this.channel2 = (byte) (255);
        }
        // The speed 2 low bound for this channel is 1, and an exact 0 sum also becomes 1.
        if (speed == 2 && (channel2 & 0xFF) + (trim4 - 128) <= 0) {
            this.channel2 = (byte) (1);

        }
        if (speed == 1) {
            if ((channel2 & 0xFF) + (trim4 - 128) > 206) {
                this.channel2 = (byte) (256 - 50);
            }
            if ((channel2 & 0xFF) + (trim4 - 128) < 50) {
                this.channel2 = (byte) (50);
            }

        }
        if (speed == 0) {
            if ((channel2 & 0xFF) + (trim4 - 128) > 166) {
                this.channel2 = (byte) (256 - 90);
            }
            if ((channel2 & 0xFF) + (trim4 - 128) < 90) {
                this.channel2 = (byte) (90);
            }
        }

    }

    /**
     * 设置通道3，保持不变
     *
     * @param keep1
     */
    public void setKeep1(byte keep1) {
        // Sent raw as byte 3, with no trim or clamp.
        this.keep1 = keep1;
    }

    /**
     * 设置通道4
     *
     * @param keep2
     */
    public void setKeep2(byte keep2) {
        // Offset by trim1 and clamped like setChannel1; at speed 1 with trim1 128, input 0xF0
        // (240) exceeds 206 and becomes 206.
        this.keep2 = (byte) (trim1 - 128 + keep2);
        if (speed == 2 && (keep2 & 0xFF) + (trim1 - 128) > 255) {
            this.keep2 = (byte) (255);
        }
        if (speed == 2 && (keep2 & 0xFF) + (trim1 - 128) < 0) {
            this.keep2 = (byte) (0);

        }
        if (speed == 1) {
            if ((keep2 & 0xFF) + (trim1 - 128) > 206) {
                this.keep2 = (byte) (256 - 50);
            }
            if ((keep2 & 0xFF) + (trim1 - 128) < 50) {
                this.keep2 = (byte) (50);
            }

        }
        if (speed == 0) {
            if ((keep2 & 0xFF) + (trim1 - 128) > 166) {
                this.keep2 = (byte) (256 - 90);
            }
            if ((keep2 & 0xFF) + (trim1 - 128) < 90) {
                this.keep2 = (byte) (90);
            }
        }

    }

    public void setData(int degree) {
    }


    /**
     * Null gives an empty string; otherwise each byte becomes two uppercase hex digits, and a
     * default packet gives "6680800000000099".
     */
    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private final static String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // The high nibble is masked after the shift, so negative bytes still index 0..15.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public void setLock(boolean on) {
        // Overwrites all of keep3 with 0x04, not just one bit.
        setCmd((byte) 4);
    }


    public void setFollow(boolean follow) {
    }

    public void stop(boolean on) {
        // Toggles index 3 (bit 4, 0x10) while keeping the other bits of keep3.
        byte[] fas = getBooleanArray(keep3);
        fas[3] = on ? (byte) 1 : 0;
        setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void setOneKeyFly(boolean on) {
        byte[] fas = getBooleanArray(keep3);
        // Index 7 is the least significant bit, so this ORs in 0x01.
        fas[7] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void rth(boolean isrth) {
        // Writes index 5 (bit 2, 0x04).
        byte[] fas = getBooleanArray(keep3);
        if (isrth) {
            fas[5] = 1;
        } else {
            fas[5] = 0;
        }
        setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }
    public void clearFlag1()
    {
        // Clears everything but bit 4; for example, 0xFF becomes 0x10.
        byte[] fas = getBooleanArray(keep3);
        fas[0]=0;
        fas[1]=0;
        fas[2]=0;
        fas[4]=0;
        fas[5]=0;
        fas[6]=0;
        fas[7]=0;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }
    public void clearFlag2()
    {
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setOneKeyDown(boolean on) {
        byte[] fas = getBooleanArray(keep3);
        // Index 6, so this ORs in 0x02.
        fas[6] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void calibration() {
        byte[] fas = getBooleanArray(keep3);
        // Index 0 is the top bit, so this ORs in 0x80.
        fas[0] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void stop() {
        byte[] fas = getBooleanArray(keep3);
        // Sets bit 2 (0x04), the same bit that rth writes.
        fas[5] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void roll() {
        byte[] fas = getBooleanArray(keep3);
        // Index 2, so this ORs in 0x20.
        fas[2] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Both branches write index 3 (bit 4, 0x10); only the value differs.
     */
    public void noHead(boolean onhead) {
        if (onhead) {
            byte[] fas = getBooleanArray(keep3);
            fas[3] = 1;
            setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {
            byte[] fas = getBooleanArray(keep3);
            fas[3] = 0;
            setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }

    public void setTrim1(int trim1) {
        this.trim1 = trim1;
        // Recentres keep2 at 40% of the offset: trim 118 gives 128 - 4 = 124 (0x7C). The trim also
        // shifts later setKeep2 calls.
        keep2 = (byte) (128 + (trim1 - 128) * 0.4);
        System.out.println("chan4"+ keep2);
    }

    public void setTrim2(int trim2) {
        this.trim2 = trim2;
        // Trim 228 gives 128 + 40 = 168, stored as 0xA8.
        channel1 = (byte) (128 + (trim2 - 128) * 0.4);
    }

    public void setTrim4(int trim4) {
        this.trim4 = trim4;
        channel2 = (byte) (128 + (trim4 - 128) * 0.4);
    }

    /**
     * Bits are taken most significant first, with positive arguments counting as 1 and others as
     * 0; (1,0,0,0,0,1,0,1) gives 0x85.
     */
    public void setCmd(byte bit7, byte bit6, byte bit5, byte bit4, byte bit3, byte bit2, byte bit1, byte bit0) {
        StringBuilder bitStr = new StringBuilder();
        bitStr.append(check1Or0(bit7));
        bitStr.append(check1Or0(bit6));
        bitStr.append(check1Or0(bit5));
        bitStr.append(check1Or0(bit4));
        bitStr.append(check1Or0(bit3));
        bitStr.append(check1Or0(bit2));
        bitStr.append(check1Or0(bit1));
        bitStr.append(check1Or0(bit0));
        keep3 = bitsToByte(bitStr.toString());
    }

    public void setCmd1(byte bit7, byte bit6, byte bit5, byte bit4, byte bit3, byte bit2, byte bit1, byte bit0) {

        // Uses the same encoding as setCmd, built by string concatenation.
        keep3 = bitsToByte(check1Or0(bit7) + "" + check1Or0(bit6) + "" + check1Or0(bit5) + "" + check1Or0(bit4) + "" + check1Or0(bit3) + "" + check1Or0(bit2) + "" + check1Or0(bit1) + "" + check1Or0(bit0));
    }


    public void setFunction1(byte bit7, byte bit6, byte bit5, byte bit4) {
        // Writes only the low nibble and clears the high one.
        keep3 = bitsToByte("0000" + check1Or0(bit7) + "" + check1Or0(bit6) + "" + check1Or0(bit5) + "" + check1Or0(bit4));
    }


    private byte check1Or0(byte b) {
        if (b > 0) return 1;
        else return 0;
    }


    /**
     * 0x99 gives "10011001", and & 0x1 hides sign extension.
     */
    public static String byteToBit(byte b) {
        return ""
                + ((b >> 7) & 0x1) + ((b >> 6) & 0x1) + ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
                + ((b >> 3) & 0x1) + ((b >> 2) & 0x1) + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }

    /**
     * 获取Byte类型的8Bit值,0000 0001结构，长度为8
     *
     * @param b
     * @return
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        // Index 7 gets bit 0 and index 0 gets bit 7, so 0x04 gives [0,0,0,0,0,1,0,0]. The eight
        // iterations read each bit before sign extension reaches it.
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * 将二进制转换成十进制
     *
     * @param byteStr
     * @return
     */
    public static byte bitsToByte(String byteStr) {
        byte b = 0;
        if (byteStr != null) {
            int len = byteStr.length();
            // Only 4- or 8-character strings convert; other lengths and null give 0, and
            // non-binary characters throw NumberFormatException.
            if (len == 4 || len == 8) {
                int re;
                if (len == 8) {
                    if (byteStr.charAt(0) == '0') {
                        re = Integer.parseInt(byteStr, 2);
                    } else {
                        // A leading 1 means the value is at least 128, so 256 is subtracted;
                        // "11111111" gives -1.
                        re = Integer.parseInt(byteStr, 2) - 256;
                    }
                } else {
                    re = Integer.parseInt(byteStr, 2);
                }
                b = (byte) re;
            }
        }
        return b;
    }
}
