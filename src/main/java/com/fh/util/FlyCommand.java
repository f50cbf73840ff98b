package com.fh.util;

/**
 * Marker for the classes that send fly commands to the drone.
 */
public interface FlyCommand {
}
