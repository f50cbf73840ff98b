/*
 * Builds an 8-byte control packet: head byte, four channel bytes, a flag byte, an XOR checksum and
 * a tail byte. Channel setters add a trim offset and clamp to a range chosen by the speed mode,
 * and mode methods flip single flag bits. packaging then copies the current fields into a new
 * array, so setters must run first. Trims are shared state: setting one recentres its channel at
 * once and shifts every later call of that channel's setter.
 */
package com.fh.util;

public class Protocol2 {
    private static final int PKG_LEN = 8;
    private static final byte head = 0x66;
    /**
     * Speed mode read by the channel setters: 0 clamps to 90..166, 1 to 50..206 and 2 to 0..255,
     * while other values keep the unclamped sum. It defaults to 0.
     */
    private int speed;
    /**
     * Channel bytes start at 0x80, which is mid-range when read unsigned with & 0xFF.
     */
    private byte channel1 = (byte) 0x80;

    private byte channel2 = (byte) 0x80;

    private byte channel3 = (byte) 0x80;

    private byte channel4 = (byte) 0x80;


    /**
     * Flag bits; in getBooleanArray order, index 0 is bit 7 (0x80) and index 7 is bit 0 (0x01).
     */
    private byte flag1 = 0;

    private byte checkSum1 = 0;

    private final byte tail1 = (byte) 0x99;

    /**
     * Trims are centred at 128; trim1 offsets channel4, trim2 offsets channel1 and trim4 offsets
     * channel2, each by trim - 128.
     */
    private int trim1 = 128;

    private int trim2 = 128;

    private int trim4 = 128;


    public Protocol2() {

    }

    public byte[] packaging() {
        byte[] buf = new byte[PKG_LEN];
        buf[0] = head;
        buf[1] = channel1;
        buf[2] = channel2;
        buf[3] = channel3;
        buf[4] = channel4;
        buf[5] = flag1;
        checkSum1 = 0;
        // XOR of bytes 1..5 only; with defaults 0x80^0x80^0x80^0x80^0x00 = 0x00, giving the packet
        // 66 80 80 80 80 00 00 99.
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
        flag1 = cmd;
    }

    /**
     * 设置通道1
     *
     * @param channel1
     */
    public void setChannel1(byte channel1) {
        // Signed byte addition can wrap, so the checks below redo the sum with the input read
        // unsigned and overwrite out-of-range results. Example with trim2 138, speed 2 and input
        // 0xFA: -6 + 10 = 4 is stored first, then 250 + 10 = 260 > 255 sets 255.
        this.channel1 = (byte) (trim2 - 128 + channel1);
        if (speed == 2 && (channel1 & 0xFF) + (trim2 - 128) > 255) {
            this.channel1 = (byte) (255);
        }
        if (speed == 2 && (channel1 & 0xFF) + (trim2 - 128) < 0) {
            this.channel1 = (byte) (0);

        }
        if (speed == 1) {
            if ((channel1 & 0xFF) + (trim2 - 128) > 206) {
                this.channel1 = (byte) (256 - 50);
            }
            if ((channel1 & 0xFF) + (trim2 - 128) < 50) {
                this.channel1 = (byte) (50);
            }

        }
        // Example with trim2 128: input 200 exceeds 166 and becomes 166, and input 50 becomes 90.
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
        // At speed 2 the low bound for this channel is 1, and a sum of exactly 0 also becomes 1.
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
     * @param channel3
     */
    public void setChannel3(byte channel3) {
        // Stored as given, with no trim or clamp.
        this.channel3 = channel3;
    }

    /**
     * 设置通道4
     *
     * @param channel4
     */
    public void setChannel4(byte channel4) {
        // Same trim-then-clamp rule as setChannel1, but offset by trim1.
        this.channel4 = (byte) (trim1 - 128 + channel4);
        if (speed == 2 && (channel4 & 0xFF) + (trim1 - 128) > 255) {
            this.channel4 = (byte) (255);
        }
        if (speed == 2 && (channel4 & 0xFF) + (trim1 - 128) < 0) {
            this.channel4 = (byte) (0);

        }
        if (speed == 1) {
            if ((channel4 & 0xFF) + (trim1 - 128) > 206) {
                this.channel4 = (byte) (256 - 50);
            }
            if ((channel4 & 0xFF) + (trim1 - 128) < 50) {
                this.channel4 = (byte) (50);
            }

        }
        if (speed == 0) {
            if ((channel4 & 0xFF) + (trim1 - 128) > 166) {
                this.channel4 = (byte) (256 - 90);
            }
            if ((channel4 & 0xFF) + (trim1 - 128) < 90) {
                this.channel4 = (byte) (90);
            }
        }

    }

    public void setData(int degree) {
    }


    /**
     * Output is uppercase, two characters per byte, with no separator; null gives an empty string,
     * and {0x66, 0x99} gives "6699".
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
        // Masking after the shift drops sign-extended bits, so 0x99 yields "99".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Replaces the whole flag byte with 0x04, clearing every other bit.
     */
    public void setLock(boolean on) {
        setCmd((byte) 4);
    }


    public void setFollow(boolean follow) {
    }

    public void stop(boolean on) {
        // Decodes the flag byte, changes index 3 (bit 4, 0x10) and re-encodes it, so the other
        // bits survive.
        byte[] fas = getBooleanArray(flag1);
        fas[3] = on ? (byte) 1 : 0;
        setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void setOneKeyFly(boolean on) {
        byte[] fas = getBooleanArray(flag1);
        // Index 7 is bit 0, so this ORs in 0x01.
        fas[7] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void rth(boolean isrth) {
        // Index 5 is bit 2 (0x04), the same bit that stop() sets.
        byte[] fas = getBooleanArray(flag1);
        if (isrth) {
            fas[5] = 1;
        } else {
            fas[5] = 0;
        }
        setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }
     public void clearFlag1()
     {
         // Keeps only index 3 (bit 4); for example, 0x95 becomes 0x10.
         byte[] fas = getBooleanArray(flag1);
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
        byte[] fas = getBooleanArray(flag1);
        // Index 6 is bit 1, so this ORs in 0x02.
        fas[6] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void calibration() {
        byte[] fas = getBooleanArray(flag1);
        // Index 0 is bit 7, so this ORs in 0x80, which makes the flag byte negative as a Java
        // byte.
        fas[0] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void stop() {
        byte[] fas = getBooleanArray(flag1);
        fas[5] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void roll() {
        byte[] fas = getBooleanArray(flag1);
        // Index 2 is bit 5, so this ORs in 0x20.
        fas[2] = 1;
        setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Writes bit 4 (0x10), the same bit that stop(boolean) writes and clearFlag1 keeps.
     */
    public void noHead(boolean onhead) {
        if (onhead) {
            byte[] fas = getBooleanArray(flag1);
            fas[3] = 1;
            setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {
            byte[] fas = getBooleanArray(flag1);
            fas[3] = 0;
            setCmd1(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }

    public void setTrim1(int trim1) {
        this.trim1 = trim1;
        // Recentres channel4 at 40% of the trim offset: trim 178 gives 128 + 20 = 148, stored as
        // byte 0x94, and trim 78 gives 108.
        channel4 = (byte) (128 + (trim1 - 128) * 0.4);
        System.out.println("chan4"+channel4);
    }

    public void setTrim2(int trim2) {
        this.trim2 = trim2;
        channel1 = (byte) (128 + (trim2 - 128) * 0.4);
    }

    public void setTrim4(int trim4) {
        this.trim4 = trim4;
        channel2 = (byte) (128 + (trim4 - 128) * 0.4);
    }

    /**
     * Bits are taken most significant first; any positive argument counts as 1 and zero or
     * negative as 0, so a getBooleanArray result round-trips unchanged.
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
        flag1 = bitsToByte(bitStr.toString());
    }

    public void setCmd1(byte bit7, byte bit6, byte bit5, byte bit4, byte bit3, byte bit2, byte bit1, byte bit0) {

        // Gives the same result as setCmd, built by concatenation.
        flag1 = bitsToByte(check1Or0(bit7) + "" + check1Or0(bit6) + "" + check1Or0(bit5) + "" + check1Or0(bit4) + "" + check1Or0(bit3) + "" + check1Or0(bit2) + "" + check1Or0(bit1) + "" + check1Or0(bit0));
    }


    public void setFunction1(byte bit7, byte bit6, byte bit5, byte bit4) {
        // The upper nibble is always zero: (1,0,0,1) gives "00001001" = 9.
        flag1 = bitsToByte("0000" + check1Or0(bit7) + "" + check1Or0(bit6) + "" + check1Or0(bit5) + "" + check1Or0(bit4));
    }


    private byte check1Or0(byte b) {
        if (b > 0) return 1;
        else return 0;
    }


    /**
     * Most significant bit comes first; 0x66 gives "01100110".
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
        // Fills from the end, so index 0 holds bit 7, and 0x90 gives [1,0,0,1,0,0,0,0]. Sign
        // extension only fills bits above those still to be read.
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
            // Null or any other length returns 0, and characters other than 0 and 1 make
            // Integer.parseInt throw NumberFormatException.
            if (len == 4 || len == 8) {
                int re;
                if (len == 8) {
                    if (byteStr.charAt(0) == '0') {
                        re = Integer.parseInt(byteStr, 2);
                    } else {
                        // Maps 128..255 into byte range: "10010000" is 144, so it becomes -112,
                        // that is 0x90.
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
