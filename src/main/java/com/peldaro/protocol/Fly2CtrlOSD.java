/*
 * Holds the values of one OSD frame as zero-initialised fields behind getter/setter pairs. Nothing
 * here packs, parses or verifies a frame, and setters store values unchanged.
 */
package com.peldaro.protocol;

/**
 * OSD数据
 */
public class Fly2CtrlOSD {

    private final static short head = 0xaa;//帧头
    private byte type = 0x00;//数据包类型
    private byte len = 0x00;//指令长度
    /**
     * fly_time, return_time, home_distance and home_angle are signed shorts, so values above 32767
     * read back negative: (short) 40000 is -25536. No unit or scale is applied here.
     */
    private short fly_time = 0;//累计飞行时间
    /**
     * ground_speed is a signed byte: a raw 0xC8 reads back as -56, so mask it with 0xFF to get
     * 200.
     */
    private byte ground_speed = 0;//地速
    private short return_time = 0;//累计返航时间
    private short home_distance = 0;//Home点距离
    private short home_angle = 0;//返航方向角度
    /**
     * These coordinates are 32-bit ints, narrower than the 8-byte longitude and latitude that the
     * packing classes write.
     */
    private int lat = 0;//当前位置纬度
    private int lng = 0;//当前位置经度
    private byte v = 0;
    private byte fly_sta = 0;//当前飞行状态
    /**
     * check is kept as given; no method here recomputes it from the other fields.
     */
    private short check = 0;//校验码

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

    public short getFly_time() {
        return fly_time;
    }

    public void setFly_time(short fly_time) {
        this.fly_time = fly_time;
    }

    public byte getGround_speed() {
        return ground_speed;
    }

    public void setGround_speed(byte ground_speed) {
        this.ground_speed = ground_speed;
    }

    public short getReturn_time() {
        return return_time;
    }

    public void setReturn_time(short return_time) {
        this.return_time = return_time;
    }

    public short getHome_distance() {
        return home_distance;
    }

    public void setHome_distance(short home_distance) {
        this.home_distance = home_distance;
    }

    public short getHome_angle() {
        return home_angle;
    }

    public void setHome_angle(short home_angle) {
        this.home_angle = home_angle;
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
