package com.peldaro.protocol;

import com.belrelin.protocol.CtrlCmd;
import com.belrelin.protocol.CtrlFly;
import com.fh.util.Protocol0x04;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The frame builders that nothing in the app calls yet: each packaging() gives the frame its fields
 * describe, multi-byte values little-endian. Expected frames are written out by hand.
 */
public class FrameBuildersTest {
    private static final long LNG = 0x0102030405060708L;
    private static final long LAT = -2L;
    private static final short HEIGHT = 0x1234;

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xff));
        }
        return s.toString();
    }

    /** head, cmd, len, payload, then the 16-bit sum of all earlier bytes taken as signed bytes. */
    @Test
    public void headCmdLenFramesEndInTheirSignedSum() {
        CtrlCmd ctrlCmd = new CtrlCmd();
        ctrlCmd.setCmdBody((byte) 5);
        CtrlFly ctrlFly = new CtrlFly();
        ctrlFly.setRoll((byte) 0x10);
        ctrlFly.setPitch((byte) 0x90);
        ctrlFly.setGas((byte) 0xC8);
        ctrlFly.setYaw((byte) 0x7F);
        Object[][] cases = {
                {"CtrlCmd", ctrlCmd.packaging(), "AA001600" + "05" + "C5FF"},
                {"CtrlFly", ctrlFly.packaging(), "AA001506" + "1090C87F" + "ACFF"},
                {"BackFly", new BackFly().packaging(), "AA001400" + "BEFF"},
                {"PointFly", new PointFly().packaging(LNG, LAT, HEIGHT, (byte) 3, (byte) 0x80),
                        "AA001116" + "0807060504030201" + "FEFFFFFFFFFFFFFF" + "3412" + "0380" + "B5FF"},
                {"PointFly2", new PointFly2().packaging((byte) 7, LNG, LAT, HEIGHT, (byte) 3, (byte) 0x80),
                        "AA551217" + "07" + "0807060504030201" + "FEFFFFFFFFFFFFFF" + "3412" + "0380" + "1300"},
                {"RoundFly", new RoundFly().packaging(LNG, LAT, (byte) 50, (byte) 4, (byte) 1),
                        "AA551315" + "0807060504030201" + "FEFFFFFFFFFFFFFF" + "320401" + "7900"},
        };
        for (Object[] c : cases) {
            assertEquals((String) c[0], c[2], hex((byte[]) c[1]));
        }
        // The checksum is recomputed, not added onto the previous call's.
        assertEquals("AA0015061090C87FACFF", hex(ctrlFly.packaging()));
    }

    /** 0xAA, mode 4, cmd bits (lock 7-4, height request 1, coordinate request 0), lng, lat, alt, serial, 8-bit sum of 1..21, 0xBB. */
    @Test
    public void protocol0x04PacksCmdBitsPositionAndSerial() {
        Protocol0x04 p = new Protocol0x04();
        p.setRequestHeight(true);
        p.setRequestCoord(true);
        p.setLock(true);
        assertEquals("AA04F3" + "0807060504030201" + "FEFFFFFFFFFFFFFF" + "3412" + "09" + "61" + "BB",
                hex(p.packaging(LNG, LAT, HEIGHT, (byte) 9)));
        p.setLock(false);
        assertEquals("03", hex(p.packaging(0, 0, (short) 0, (byte) 0)).substring(4, 6));
        assertEquals(24, p.length());
    }
}
