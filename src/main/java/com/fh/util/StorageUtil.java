package com.fh.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Space on the external storage.
 */
public class StorageUtil {

    /** Bytes free for the app on external storage. */
    public static long getSdCardFreeBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
