package org.opencv.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for OpenCV for Android's BaseLoaderCallback: the default handling of a load status,
 * which here only logs it.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        Log.w("BaseLoaderCallback", "OpenCV load status " + status);
    }
}
