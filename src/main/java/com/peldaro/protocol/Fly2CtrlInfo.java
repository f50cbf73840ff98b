/*
 * Holds the fields of one flight-data frame behind getter/setter pairs, and every instance field
 * starts at zero. Nothing here builds, parses or checks a frame, so whoever fills it decides how
 * bytes map to fields. Setters store values unchanged.
 */
package com.peldaro.protocol;

/**
 * 飞行数据
 *
 */
public class Fly2CtrlInfo {

    private final static short head = 0xaa;//帧头
    /**
     * type and len default to 0 and are never derived from the other fields.
     */
    private byte type = 0x00;
    private byte len = 0x00;
    /**
     * pitch, roll and yaw are signed 16-bit values, so they must fit -32768..32767. Casting 40000
     * to short stores -25536.
     */
    private short pitch = 0;
    private short roll = 0;
    private short yaw = 0;
    /**
     * The eight channel bytes are signed: setCh1((byte) 200) makes getCh1() return -56, so a
     * reader wanting 0..255 must mask with 0xFF.
     */
    private byte ch1 = 0;
    private byte ch2 = 0;
    private byte ch3 = 0;
    private byte ch4 = 0;
    private byte ch5 = 0;
    private byte ch6 = 0;
    private byte ch7 = 0;
    private byte ch8 = 0;
    private short alt = 0;
    private byte num = 0;
    /**
     * lat and lng are 32-bit ints here, while the packing classes take 64-bit long coordinates.
     * Copying between them narrows or widens the value.
     */
    private int lat = 0;
    private int lng = 0;
    private byte v = 0;
    private byte fly_sta = 0;
    /**
     * check is only stored. setCheck does not compare it with any sum of the other fields.
     */
    private short check = 0;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getLen() {
        return len;
    }

    public void setLen(byte len) {
        this.len = len;
    }

    public short getPitch() {
        return pitch;
    }

    public void setPitch(short pitch) {
        this.pitch = pitch;
    }

    public short getRoll() {
        return roll;
    }

    public void setRoll(short roll) {
        this.roll = roll;
    }

    public short getYaw() {
        return yaw;
    }

    public void setYaw(short yaw) {
        this.yaw = yaw;
    }

    public byte getCh1() {
        return ch1;
    }

    public void setCh1(byte ch1) {
        this.ch1 = ch1;
    }

    public byte getCh2() {
        return ch2;
    }

    public void setCh2(byte ch2) {
        this.ch2 = ch2;
    }

    public byte getCh3() {
        return ch3;
    }

    public void setCh3(byte ch3) {
        this.ch3 = ch3;
    }

    public byte getCh4() {
        return ch4;
    }

    public void setCh4(byte ch4) {
        this.ch4 = ch4;
    }

    public byte getCh5() {
        return ch5;
    }

    public void setCh5(byte ch5) {
        this.ch5 = ch5;
    }

    public byte getCh6() {
        return ch6;
    }

    public void setCh6(byte ch6) {
        this.ch6 = ch6;
    }

    public byte getCh7() {
        return ch7;
    }

    public void setCh7(byte ch7) {
        this.ch7 = ch7;
    }

    public byte getCh8() {
        return ch8;
    }

    public void setCh8(byte ch8) {
        this.ch8 = ch8;
    }

    public short getAlt() {
        return alt;
    }

    public void setAlt(short alt) {
        this.alt = alt;
    }

    public byte getNum() {
        return num;
    }

    public void setNum(byte num) {
        this.num = num;
    }

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getLng() {
        return lng;
    }

    public void setLng(int lng) {
        this.lng = lng;
    }

    public byte getV() {
        return v;
    }

    public void setV(byte v) {
        this.v = v;
    }

    public byte getFly_sta() {
        return fly_sta;
    }

    public void setFly_sta(byte fly_sta) {
        this.fly_sta = fly_sta;
    }

    public short getCheck() {
        return check;
    }

    public void setCheck(short check) {
        this.check = check;
    }
}
