package com.fh.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time as a digits-only timestamp, used in file names and as a sortable create time.
 */
public class TimeFormater {

    /** The time in milliseconds as "yyyyMMddHHmmss", e.g. 20240131235959. */
    public static String formatYMD_HMS(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }
}
