package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: an icon for the map, by resource id.
 */
public class BitmapDescriptor {
    int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** Lets go of the icon. */
    public void recycle() {
        resId = 0;
    }
}
