package org.opencv.android;

import android.util.Log;

/**
 * Stand-in for OpenCV for Android's OpenCVLoader: loads the desktop OpenCV library that
 * org.openpnp:opencv carries, through nu.pattern.OpenCV.
 */
public class OpenCVLoader {

    /** True when the native library is loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.w("OpenCVLoader", "OpenCV not loaded: " + e);
            return false;
        }
    }
}
