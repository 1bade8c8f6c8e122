package com.selbero.azimov.util;

/**
 * Number helpers: bounded values and lenient parsing.
 */
public class MathUtil {

    private MathUtil() {
    }

    /** The value, brought within min and max. */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The number in the text, or def when there is none or it is not a whole number. */
    public static Long parseLong(String text, Long def) {
        if (text == null) {
            return def;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
