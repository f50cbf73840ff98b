package com.jieli.lib.stream.util;

import android.util.Log;

/**
 * Stand-in for the JieLi streaming SDK's Dbug: a log wrapper whose output can be switched on and
 * off. Errors are always logged.
 */
public class Dbug {
    private static boolean isDebug = true;

    public static void openOrCloseDebug(boolean open) {
        isDebug = open;
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
