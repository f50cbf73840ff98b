package com.fh.lib;

/**
 * Stand-in for the FH camera SDK's Define: the holder of the SDK's data structures. The structures
 * are non-static inner classes, created as {@code new Define().new X()}.
 */
public class Define {

    public Define() {
    }

    /** One device found by FHSDK.searchNextDev. */
    public class DevSearch {
        public int isAlive;
        public String devName;
        public String devIP;
        public String port;
    }

    /** Encoder settings reported by FHSDK.getEncodeVideoConfig; res indexes Common.strRes. */
    public class VideoEncode {
        public int maxBitRate;
        public int maxFRate;
        public int res;
    }

    /** Start and stop time of the recording being played back, in microseconds. */
    public class PBRecTime {
        public long pbStartTime;
        public long pbStopTime;
    }

    /** Brightness, contrast, saturation and sharpness of the camera picture. */
    public class BCSS {
        public int brightness;
        public int contrast;
        public int saturation;
        public int sharpness;
    }

    /** Receives the bytes that come in on a serial channel opened by FHSDK.startSerial. */
    public interface SerialDataCallBackInterface {
        int SerialDataCallBack(int serialHandle, byte[] buffer, int bufferLen);
    }
}
