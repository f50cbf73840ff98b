package com.fh.util;

import android.graphics.Point;

/**
 * Byte packing for the drone frames (little-endian) and the geometry of the rocker widgets.
 */
public class MathUtils {

    /** The 8 bytes of a long, least significant first. */
    public static byte[] getBytes(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /** The 2 bytes of a short, least significant first. */
    public static byte[] getBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** Distance from (cx, cy) to (x, y), truncated to an int. */
    public static int getLength(int cx, int cy, float x, float y) {
        return (int) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
    }

    /**
     * The point on the circle of the given radius around centre, on the line from centre to touch.
     * Coordinates are rounded away from the centre, so the point never lies strictly inside.
     */
    public static Point getBorderPoint(Point centre, Point touch, int radius) {
        double dx = touch.x - centre.x;
        double dy = touch.y - centre.y;
        double len = Math.sqrt(dx * dx + dy * dy);
        return new Point(centre.x + awayFromZero(dx * radius / len),
                centre.y + awayFromZero(dy * radius / len));
    }

    private static int awayFromZero(double v) {
        int n = (int) Math.ceil(Math.abs(v) - 1e-9);
        return v < 0 ? -n : n;
    }

    /** True when (x, y) lies strictly inside the circle; a point on the rim is not inside. */
    public static boolean inCircle(float x, float y, Point centre, int radius) {
        float dx = x - centre.x;
        float dy = y - centre.y;
        return dx * dx + dy * dy < (float) radius * radius;
    }
}
