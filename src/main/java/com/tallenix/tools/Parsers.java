/*
 * Parses strings into boolean, color and long values, returning false, black or 0 instead of
 * throwing.
 */
package com.tallenix.tools;

import android.graphics.Color;

public class Parsers {
    public static boolean parseBooleanSafely(String value) {
        boolean result;
        try {
            // parseBoolean gives true only for "true" in any letter case; null and every other
            // string give false.
            result = Boolean.parseBoolean(value);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static int parseColorSafely(String colorString) {
        int color;
        try {
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            e.printStackTrace();
            // default color black
            color = Color.BLACK;
        }
        return color;
    }

    public static long parseLongSafely(String source) {
        long result;
        try {
            // Long.parseLong throws NumberFormatException for null as well, so null, "12abc" and
            // out-of-range values all give 0.
            result = Long.parseLong(source);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }
}
