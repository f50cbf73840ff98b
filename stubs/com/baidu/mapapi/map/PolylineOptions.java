package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PolylineOptions: describes a Polyline.
 */
public class PolylineOptions extends OverlayOptions {
    private int width;
    private int color;
    private List<LatLng> points;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Takes fewer than two points, unlike Baidu's SDK, which throws IllegalArgumentException for
     * those or for null.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        Polyline line = new Polyline();
        line.map = map;
        line.width = width;
        line.color = color;
        line.points = new ArrayList<LatLng>(points);
        return line;
    }
}
