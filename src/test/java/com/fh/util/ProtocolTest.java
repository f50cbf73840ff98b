/*
 * Unit tests that build frames through the setters of Protocol2, Protocol3 and Protocol, then
 * check single bytes or the whole frame as hex. In the Protocol2 frame, byte 0 is 0x66, bytes 1-4
 * are the channels, byte 5 is the flag byte, byte 6 is the XOR of bytes 1-5 and byte 7 is 0x99.
 * Each test uses fresh objects, so nothing carries between tests.
 */
package com.fh.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The frame rules the flight jobs rest on: Protocol2/3 (8 bytes, 0x66 .. XOR .. 0x99) with their
 * per-speed clamps, trims and flag bits, and Protocol's 24-byte frame with its 8-bit sum.
 */
public class ProtocolTest {

    @Test
    public void channelsAreClampedToTheSpeedRange() {
        Protocol2 p = new Protocol2();
        // Low and high bounds for speeds 0, 1 and 2. Setting channel 1 to 0 shows the low clamp,
        // and setting channel 4 to 255 shows the high one.
        int[][] lowHigh = {{90, 166}, {50, 206}, {0, 255}};
        for (int speed = 0; speed <= 2; speed++) {
            p.setSpeed(speed);
            p.setChannel1((byte) 0);
            p.setChannel4((byte) 255);
            // & 0xFF reads the byte as unsigned; otherwise 206 would come back as -50.
            assertEquals(lowHigh[speed][0], p.packaging()[1] & 0xFF);
            assertEquals(lowHigh[speed][1], p.packaging()[4] & 0xFF);
        }
        p.setChannel2((byte) 0);
        assertEquals(1, p.packaging()[2]);  // channel 2 never goes below 1
        p.setSpeed(0);
        p.setChannel3((byte) 0);
        assertEquals(0, p.packaging()[3]);  // channel 3 is not clamped
        Protocol3 p3 = new Protocol3();  // the streamed frame starts at the full range
        p3.setChannel1((byte) 255);
        assertEquals(255, p3.packaging()[1] & 0xFF);
    }

    @Test
    public void trimsRecentreTheChannelAndShiftLaterValues() {
        // Speed 2 has the full 0..255 range, so only the trims move the values here.
        Protocol2 p = new Protocol2();
        p.setSpeed(2);
        p.setTrim2(178);
        p.setTrim1(78);
        assertEquals(148, p.packaging()[1] & 0xFF);  // 128 + 40 % of +50
        assertEquals(108, p.packaging()[4] & 0xFF);  // 128 - 40 % of 50
        p.setChannel1((byte) 128);
        assertEquals(178, p.packaging()[1] & 0xFF);  // the whole offset
        p.setChannel1((byte) 230);
        assertEquals(255, p.packaging()[1] & 0xFF);
    }

    @Test
    public void frameCarriesTheXorOfChannelsAndFlag() {
        Protocol2 p = new Protocol2();
        // Four channels at 0x80 and a zero flag XOR to 0, hence the 00 before 99.
        assertEquals("6680808080000099", Protocol2.toHex(p.packaging()));
        p.setSpeed(2);
        p.setChannel1((byte) 0x12);
        p.setChannel2((byte) 0x34);
        p.setChannel3((byte) 0x56);
        p.setChannel4((byte) 0x78);
        p.noHead(true);
        // 0x12^0x34^0x56^0x78 is 0x08, and the headless flag 0x10 makes the check byte 0x18.
        assertEquals("6612345678101899", Protocol2.toHex(p.packaging()));
    }

    @Test
    public void eightBitFlagSettersWriteTheFlagByte() {
        Protocol2 p = new Protocol2();
        p.rth(true);
        // rth sets 0x04 and stop sets 0x10, each without disturbing the other bit.
        assertEquals(0x04, p.packaging()[5]);
        p.stop(true);
        assertEquals(0x14, p.packaging()[5]);
        p.rth(false);
        assertEquals(0x10, p.packaging()[5]);
        // The eight arguments map first to bit 7 through last to bit 0, giving 0x81. The earlier
        // 0x10 is gone, so setCmd replaces the whole byte.
        p.setCmd((byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1);
        assertEquals((byte) 0x81, p.packaging()[5]);
        Protocol3 p3 = new Protocol3();
        p3.rth(true);
        assertEquals(0x04, p3.packaging()[5]);
        p3.stop(true);
        assertEquals(0x14, p3.packaging()[5]);
    }

    @Test
    public void clearingTheOneShotFlagsKeepsHeadless() {
        Protocol2 p = new Protocol2();
        p.noHead(true);
        p.setOneKeyFly(true);
        p.calibration();
        p.clearFlag1();
        // The one-key-fly and calibration bits are cleared, leaving only headless at 0x10.
        assertEquals(0x10, p.packaging()[5]);
    }

    @Test
    public void protocolFrameIs24BytesWithAnEightBitSum() {
        Protocol p = new Protocol();
        byte[] frame = p.packaging();
        assertEquals(24, frame.length);
        assertEquals((byte) 0xAA, frame[0]);
        assertEquals((byte) 0xBB, frame[23]);
        assertEquals((byte) 0x80, frame[22]);  // seven bytes of 0x80: 896
        p.setMode((byte) 1);
        p.setChannel1((byte) 0xFF);
        assertEquals(0x00, p.packaging()[22]);  // 1024 wraps to 0
        // The long lands little-endian and the short as 34 12. The sum byte 0x6A is 0x24 from the
        // long's eight bytes plus 0x34 and 0x12.
        frame = new Protocol().packaging(0x0102030405060708L, 0, (short) 0x1234);
        assertEquals("AA000008070605040302010000000000000000341200" + "6ABB", Protocol2.toHex(frame));
    }
}
