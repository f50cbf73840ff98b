package com.fh.listener;

import android.graphics.Point;

/**
 * Receives the channel values of a rocker (stick) widget.
 */
public interface RudderListener {

    /**
     * @param action always 1 (rudder moved)
     * @param value  the channel values, x and y
     */
    void onSteeringWheelChanged(int action, Point value);
}
