/*
 * Builds 24-byte frames in which byte 0 is 0xAA, byte 1 mode, byte 2 cmd, bytes 3 to 21 payload,
 * byte 22 a checksum and byte 23 0xBB. packaging() serializes the channel, trim, keep, ctrl and
 * function bytes held by the instance, while the overload takes its payload from its arguments.
 * The flag setters rewrite single bits of cmd or function1: they expand the current byte with
 * getBooleanArray, change some entries, and rebuild it through check1Or0 and bitsToByte, so bits
 * set by earlier calls survive.
 */
package com.fh.util;

public class Protocol {
	private static final int PKG_LEN = 24;
	private static final byte head = (byte) 0xAA;
	private static final byte tail = (byte) 0xBB;
	private byte mode = 0x00;
	private byte cmd = 0x00;
	/**
	 * Each channel and trim byte starts at (byte) 128, stored as 0x80, which Java reads as -128.
	 */
	private byte channel1 = (byte) 128;
	private byte keep1 = 0;
	private byte channel2 = (byte) 128;
	private byte keep2 = 0;
	private byte channel3 = (byte) 128;
	private byte keep3 = 0;
	private byte channel4 = (byte) 128;
	private byte keep4 = 0;
	private byte channel1trim = (byte) 128;
	private byte channel2trim = (byte) 128;
	private byte keep5 = 0;
	private byte channel4trim = (byte) 128;
	private byte ctrl = 0;
	private byte function1 = 0;
	private byte function2 = 0;
	private byte keep6 = 0;
	private byte keep7 = 0;
	private byte keep8 = 0;
	private byte keep9 = 0;
	/**
	 * Scratch sum that both packaging methods reset at the start of each call, so nothing carries
	 * over between frames.
	 */
	private int check = 0;

	public byte[] packaging() {
		byte[] bt = new byte[PKG_LEN];
		bt[0] = head;
		bt[1] = mode;
		bt[2] = cmd;
		bt[3] = channel1;
		bt[4] = keep1;
		bt[5] = channel2;
		bt[6] = keep2;
		bt[7] = channel3;
		bt[8] = keep3;
		bt[9] = channel4;
		bt[10] = keep4;
		bt[11] = channel1trim;
		bt[12] = channel2trim;
		bt[13] = keep5;
		bt[14] = channel4trim;
		bt[15] = ctrl;
		bt[16] = function1;
		bt[17] = function2;
		bt[18] = keep6;
		bt[19] = keep7;
		bt[20] = keep8;
		bt[21] = keep9;
		// Adds bytes 1 to 21 as signed values, skipping the head; masking with 0xff keeps the same
		// low byte an unsigned sum would give. With all fields at their defaults, seven bytes of
		// -128 sum to -896, and -896 & 0xff is 128, so byte 22 becomes 0x80.
		check = 0;
		for (int i = 1; i <= 21; i++) {
			check += bt[i];
		}
		bt[22] = (byte) (check & 0xff);
		bt[23] = tail;
		return bt;
	}

	/**
	 * Puts the bytes MathUtils.getBytes returns for lng at 3 to 10, for lat at 11 to 18 and for
	 * alt at 19 to 20; of the object's fields only mode, cmd and keep9 are used, and getBytes must
	 * return at least 8 bytes for a long and 2 for a short.
	 */
	public byte[] packaging(long lng, long lat, short alt) {
		byte[] lngbyte = MathUtils.getBytes(lng);
		byte[] latbyte = MathUtils.getBytes(lat);
		byte[] altbyte = MathUtils.getBytes(alt);
		byte[] bt = new byte[PKG_LEN];
		bt[0] = head;
		bt[1] = mode;
		bt[2] = cmd;
		bt[3] = lngbyte[0];
		bt[4] = lngbyte[1];
		bt[5] = lngbyte[2];
		bt[6] = lngbyte[3];

		bt[7] = lngbyte[4];
		bt[8] = lngbyte[5];
		bt[9] = lngbyte[6];
		bt[10] = lngbyte[7];
		bt[11] = latbyte[0];
		bt[12] = latbyte[1];
		bt[13] = latbyte[2];
		bt[14] = latbyte[3];
		bt[15] = latbyte[4];
		bt[16] = latbyte[5];
		bt[17] = latbyte[6];
		bt[18] = latbyte[7];
		bt[19] = altbyte[0];
		bt[20] = altbyte[1];
		bt[21] = keep9;
		check = 0;
		for (int i = 1; i <= 21; i++) {
			check += bt[i];
		}
		bt[22] = (byte) (check & 0xff);
		bt[23] = tail;
		return bt;
	}

	public int length() {
		return PKG_LEN;
	}

	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	public void setChannel1(byte channel1) {
		this.channel1 = channel1;
	}

	public void setChannel2(byte channel2) {
		this.channel2 = channel2;
	}

	public void setChannel3(byte channel3) {
		this.channel3 = channel3;
	}

	public void setChannel4(byte channel4) {
		this.channel4 = channel4;
	}

	public void setChannel1trim(byte channel1trim) {
		this.channel1trim = channel1trim;
	}

	public void setChannel2trim(byte channel2trim) {
		this.channel2trim = channel2trim;
	}

	public void setChannel4trim(byte channel4trim) {
		this.channel4trim = channel4trim;
	}

	public void setFunction1(byte function) {
		this.function1 = function;
	}

	public void setKeep1(byte keep1) {
		this.keep1 = keep1;
	}

	public void setKeep2(byte keep2) {
		this.keep2 = keep2;
	}

	public void setKeep3(byte keep3) {
		this.keep3 = keep3;
	}

	public void setKeep4(byte keep4) {
		this.keep4 = keep4;
	}

	public void setKeep5(byte keep5) {
		this.keep5 = keep5;
	}

	public void setKeep6(byte keep6) {
		this.keep6 = keep6;
	}

	public void setKeep7(byte keep7) {
		this.keep7 = keep7;
	}

	public void setKeep8(byte keep8) {
		this.keep8 = keep8;
	}

	public void setKeep9(byte keep9) {
		this.keep9 = keep9;
	}

	/**
	 * Index 0 is bit 7, so this touches bits 7, 6 and 5: true writes 0 and clears them, false
	 * writes 0x10, which check1Or0 turns into 1. From cmd 0, setLock(false) builds 11100000 and
	 * stores 0xE0.
	 */
	public void setLock(boolean lock) {
		byte[] fas = getBooleanArray(cmd);
		fas[0] = (byte) (lock ? 0l : 0x10);
		fas[1] = (byte) (lock ? 0l : 0x10);
		fas[2] = (byte) (lock ? 0l : 0x10);
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * Sets or clears bit 4 of cmd (index 3), keeping the other seven bits.
	 */
	public void stop(boolean lock) {
		byte[] fas = getBooleanArray(cmd);
		fas[3] = (byte) (lock ? 1l : 0);
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * The four request setters own bits 3, 2, 1 and 0 of cmd, in that order.
	 */
	public void setRequestSpeed(boolean requestSpeed) {
		byte[] fas = getBooleanArray(cmd);
		fas[4] = (byte) (requestSpeed ? 1l : 0);
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	public void setRequestVoltage(boolean requestVoltage) {
		byte[] fas = getBooleanArray(cmd);
		fas[5] = (byte) (requestVoltage ? 1l : 0);
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	public void setRequestHeight(boolean requestHeight) {
		byte[] fas = getBooleanArray(cmd);
		fas[6] = (byte) (requestHeight ? 1l : 0);
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	public void setRequestCoord(boolean requestCoord) {
		byte[] fas = getBooleanArray(cmd);
		fas[7] = (byte) (requestCoord ? 1l : 0);
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * The one-key and no-head setters own bits 7 to 4 of function1; the rebuild appends 0000, so
	 * each call also clears the low four bits.
	 */
	public void setOneKeyFly(boolean oneKeyFly) {
		byte[] fas = getBooleanArray(function1);
		fas[0] = (byte) (oneKeyFly ? 1l : 0);
		setFunction1(fas[0], fas[1], fas[2], fas[3]);
	}

	public void setOneKeyDown(boolean oneKeyDown) {
		byte[] fas = getBooleanArray(function1);
		fas[1] = (byte) (oneKeyDown ? 1l : 0);
		setFunction1(fas[0], fas[1], fas[2], fas[3]);
	}

	public void setOneKeyBack(boolean oneKeyBack) {
		byte[] fas = getBooleanArray(function1);
		fas[2] = (byte) (oneKeyBack ? 1l : 0);
		setFunction1(fas[0], fas[1], fas[2], fas[3]);
	}

	public void setNoHead(boolean noHead) {
		byte[] f1s = getBooleanArray(function1);
		f1s[3] = (byte) (noHead ? 1l : 0);
		setFunction1(f1s[0], f1s[1], f1s[2], f1s[3]);
	}

	/**
	 * Replaces the whole of function2 with 0x80 or 0, so any other bits it held are lost.
	 */
	public void setOilAutoMiddle(boolean oilAutoMiddle) {
		setFunction2((byte) (oilAutoMiddle ? 0x80 : 0));
	}

	/**
	 * Arguments run from bit 7 down to bit 0; each becomes a character 1 or 0, and bitsToByte
	 * parses the eight-character string.
	 */
	public void setCmd(byte cmd7, byte cmd6, byte cmd5, byte cmd4, byte cmd3,
			byte cmd2, byte cmd1, byte cmd0) {
		setCmd(bitsToByte(check1Or0(cmd7) + "" + check1Or0(cmd6) + ""
				+ check1Or0(cmd5) + "" + check1Or0(cmd4) + "" + check1Or0(cmd3)
				+ "" + check1Or0(cmd2) + "" + check1Or0(cmd1) + ""
				+ check1Or0(cmd0) + ""));
	}

	public void setFunction1(byte function7, byte function6, byte function5,
			byte function4) {
		setFunction1(bitsToByte(check1Or0(function7) + "" + check1Or0(function6)
				+ "" + check1Or0(function5) + "" + check1Or0(function4)
				+ "0000"));
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setFunction2(byte function) {
		this.function2 = function;
	}

	public void setCtrl(byte ctrl) {
		this.ctrl = ctrl;
	}

	/**
	 * Any positive byte maps to 1; zero and negatives map to 0, so 0x10 counts as set but (byte)
	 * 0x80 would not.
	 */
	private byte check1Or0(byte b) {
		if (b > 0)
			return 1;
		else
			return 0;
	}

	/**
	 * 将一个字节转为int类型的比特位
	 */
	public static String byteToBit(byte b) {
		// The byte is sign-extended before shifting, but masking each shift with 1 still gives the
		// eight bits, highest first; (byte) 0xE0 gives 11100000.
		return "" + (b >> 7 & 0x1) + (b >> 6 & 0x1) + (b >> 5 & 0x1)
				+ (b >> 4 & 0x1) + (b >> 3 & 0x1) + (b >> 2 & 0x1)
				+ (b >> 1 & 0x1) + (b >> 0 & 0x1);
	}

	/***
	 * 将一个字节转为长度为 8 的数组，每一位代表对应的位
	 */
	public static byte[] getBooleanArray(byte b) {
		// Fills from index 7 down with the low bit at each step, so index 0 ends up holding bit 7
		// and every entry is 0 or 1.
		byte[] array = new byte[8];
		for (int i = 7; i >= 0; i--) {
			array[i] = (byte) (b & 1);
			b = (byte) (b >> 1);
		}
		return array;
	}

	/**
	 * 二进制字符串转字节
	 */
	public static byte bitsToByte(String byteStr) {
		// Null and any length other than 4 or 8 give 0; a character other than 0 or 1 makes
		// Integer.parseInt throw NumberFormatException.
		byte re = 0;
		if (byteStr != null) {
			int tempLen = byteStr.length();
			if (tempLen == 4 || tempLen == 8) {
				if (tempLen == 8) {
					if (byteStr.charAt(0) == '0') {// 正数
						re = (byte) Integer.parseInt(byteStr, 2);
					} else {// 负数
						// parseInt reads a leading 1 as 128 to 255, and subtracting 256 maps that
						// onto -128 to -1; 11100000 is 224, giving -32.
						re = (byte) (Integer.parseInt(byteStr, 2) - 256);
					}
				} else {
					re = (byte) Integer.parseInt(byteStr, 2);
				}
			}
		}
		return re;
	}
}
