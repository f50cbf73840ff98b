package com.fh.util;

import android.os.Environment;

/**
 * Folders of the app under external storage.
 */
public interface IConstant {
    /** Glide's disk cache of images. */
    String CACHE_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/RxDrone/caches/image";
    /** Music files copied from the app's raw resources. */
    String SD_MUSIC_PATH = Environment.getExternalStorageDirectory().getPath() + "/RxDrone/music";
}
