/*
 * Pairs a Baidu map Marker with an integer height. The height is 0 until setHeight is called, and
 * the marker is passed in at construction and can be replaced later.
 */
package com.peldaro.protocol;

import com.baidu.mapapi.map.Marker;

public class FlyLocation {
    private int height;
    private Marker mMarker;

    public FlyLocation(Marker mkr) {
        this.mMarker = mkr;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker mMarker) {
        this.mMarker = mMarker;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
