package com.fh.util;

/**
 * Marker for the classes that handle the device's broadcast actions (the actions are written
 * as literals where they are used).
 */
public interface IActions {
}
