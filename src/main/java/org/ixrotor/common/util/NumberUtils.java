package org.ixrotor.common.util;

public class NumberUtils {

    /**
     * The value's text as an int, or def when it is null or not a number.
     */
    public static int toInt(Object value, int def) {
        if (value == null) {
            return def;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
