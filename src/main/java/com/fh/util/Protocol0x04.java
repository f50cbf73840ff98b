/*
 * Builds 24-byte frames, with mode 0x04 unless changed, 0xAA first, 0xBB last and a checksum of
 * bytes 1 to 21 at byte 22. The cmd byte is edited bit by bit: each flag setter expands it with
 * getBooleanArray, changes entries and rebuilds it through check1Or0 and bitsToByte, so bits set
 * by earlier calls are kept. The lng, lat, height and serial fields are read and written only by
 * their accessors.
 */
package com.fh.util;

public class Protocol0x04 {
	private static final int PKG_LEN = 24;
	private static final byte head = (byte) 0xAA;
	private static final byte tail = (byte) 0xBB;
	private byte mode = 0x04;
	private byte cmd = 0x00;
	private long lng = 0;
	private long lat = 0;
	private short height = 0;
	private byte serial = 0x00;
	private int check = 0;

	/**
	 * Bytes 3 to 10 hold lng, 11 to 18 lat, 19 to 20 alt and 21 serial, all taken from the
	 * arguments. Only mode and cmd are read from the object. getBytes must return at least 8 bytes
	 * for a long and 2 for a short.
	 */
	public byte[] packaging(long lng, long lat, short alt, byte serial) {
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
		bt[21] = serial;
		// Adds bytes 1 to 21 as signed values; the cast keeps the low eight bits, the same byte
		// masking with 0xff would give, so a sum of -896 stores 0x80.
		check = 0;
		for (int i = 1; i <= 21; i++) {
			check += bt[i];
		}
		bt[22] = (byte) check;
		bt[23] = tail;
		return bt;
	}

	public int length() {
		return PKG_LEN;
	}


	public long getLng() {
		return lng;
	}

	public void setLng(long lng) {
		this.lng = lng;
	}

	public long getLat() {
		return lat;
	}

	public void setLat(long lat) {
		this.lat = lat;
	}

	public short getHeight() {
		return height;
	}

	public void setHeight(short height) {
		this.height = height;
	}

	public byte getSerial() {
		return serial;
	}

	public void setSerial(byte serial) {
		this.serial = serial;
	}

	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	/**
	 * This writes four entries, bits 7 to 4: true sets them and false clears them. From cmd 0,
	 * setLock(true) builds 11110000 and stores 0xF0, which is -16 as a byte.
	 */
	public void setLock(boolean lock) {
		byte[] fas = getBooleanArray(cmd);
		fas[0] = (byte) (lock ? 1l : 0);
		fas[1] = (byte) (lock ? 1l : 0);
		fas[2] = (byte) (lock ? 1l : 0);
		fas[3] = (byte) (lock ? 1l : 0);
		setCmd(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * The request setters each own one of bits 3 to 0 of cmd, from speed down to coordinates.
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
	 * Arguments run from bit 7 down to bit 0; entries that are not positive become 0.
	 */
	public void setCmd(byte cmd7, byte cmd6, byte cmd5, byte cmd4, byte cmd3,
					   byte cmd2, byte cmd1, byte cmd0) {
		setCmd(bitsToByte(check1Or0(cmd7) + "" + check1Or0(cmd6) + ""
				+ check1Or0(cmd5) + "" + check1Or0(cmd4) + "" + check1Or0(cmd3)
				+ "" + check1Or0(cmd2) + "" + check1Or0(cmd1) + ""
				+ check1Or0(cmd0) + ""));
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * Positive bytes give 1; zero and negative bytes both give 0.
	 */
	private byte check1Or0(byte b) {
		if (b > 0)
			return 1;
		if (b < 0)
			return 0;
		return 0;

	}

	/**
	 * 将一个字节转为int类型的比特位
	 */
	public static String byteToBit(byte b) {
		return "" + (b >> 7 & 0x1) + (b >> 6 & 0x1) + (b >> 5 & 0x1)
				+ (b >> 4 & 0x1) + (b >> 3 & 0x1) + (b >> 2 & 0x1)
				+ (b >> 1 & 0x1) + (b >> 0 & 0x1);
	}

	/***
	 * 将一个字节转为长度为 8 的数组，每一位代表对应的位
	 */
	public static byte[] getBooleanArray(byte b) {
		// Index 0 receives bit 7 and index 7 bit 0, the order setCmd takes its arguments in.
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
		// Returns 0 for null or any length other than 4 or 8; with 8 characters and a leading 1,
		// the values 128 to 255 map onto -128 to -1.
		byte re = 0;
		if (byteStr != null) {
			int tempLen = byteStr.length();
			if (tempLen == 4 || tempLen == 8) {
				if (tempLen == 8) {
					if (byteStr.charAt(0) == '0') {// 正数
						re = (byte) Integer.parseInt(byteStr, 2);
					} else {// 负数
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
