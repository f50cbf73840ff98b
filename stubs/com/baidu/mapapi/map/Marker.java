package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker: an icon at a position on the map.
 */
public class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    int zIndex;
    boolean draggable;

    public LatLng getPosition() {
        return position;
    }
}
