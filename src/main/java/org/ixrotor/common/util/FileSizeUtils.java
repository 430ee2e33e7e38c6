/*
 * Turns a byte count into short text with one decimal and a binary unit.
 */
package org.ixrotor.common.util;

import java.util.Locale;

public class FileSizeUtils {

    /**
     * A byte count as text: "512B", "1.5K", "3.2M", "1.1G".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double value = bytes;
        int unit = -1;
        // 1536 is divided once to 1.5 with unit 0, giving "1.5K"; units stop at T, so anything
        // larger stays in T.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
