package com.fh.lib;

/**
 * Stand-in for the FH camera SDK's PlayInfo: the play settings that FHSDK.setPlayInfo reads.
 * playType is 0 for live view, 3 for playback of pbRecFilePath and 4 for offline.
 */
public class PlayInfo {
    public static int userID;
    public static int playType;
    public static int transMode;
    public static int frameCacheNum;
    public static String pbRecFilePath;
}
