package org.opencv.android;

/**
 * Stand-in for OpenCV for Android's LoaderCallbackInterface: told how loading the library went.
 */
public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
