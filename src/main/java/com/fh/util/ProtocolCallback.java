package com.fh.util;

/**
 * Placeholder for a protocol reply handler; the flight screen keeps one but does not use it.
 */
public class ProtocolCallback {
}
