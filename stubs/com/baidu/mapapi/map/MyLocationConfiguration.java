package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MyLocationConfiguration: how the map shows the phone's location.
 */
public class MyLocationConfiguration {
    final LocationMode mode;
    final boolean showDirection;
    final BitmapDescriptor marker;

    /** How the map follows the location. */
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean showDirection, BitmapDescriptor marker) {
        this.mode = mode;
        this.showDirection = showDirection;
        this.marker = marker;
    }
}
