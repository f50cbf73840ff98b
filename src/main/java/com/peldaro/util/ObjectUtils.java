package com.peldaro.util;

/**
 * Conversions with a default.
 */
public class ObjectUtils {

    /** The number in text, or def when text is null or not a number. */
    public static long convertTolong(String text, long def) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
