// Stand-in for Vitamio's string helpers (io.vov.vitamio.utils.StringUtils).
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {
    /** Milliseconds as mm:ss, or hh:mm:ss from one hour on. */
    public static String generateTime(long millis) {
        long totalSeconds = Math.max(millis, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
