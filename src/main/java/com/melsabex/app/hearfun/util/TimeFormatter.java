/*
 * Turns a millisecond count into an hours, minutes and seconds string.
 */
package com.melsabex.app.hearfun.util;

import java.util.Locale;

public class TimeFormatter {

    /** Milliseconds as "HH:mm:ss" (negative counts as 0). */
    public static String formatDuration(int ms) {
        long s = Math.max(0, ms) / 1000L;
        // Example: 3725000 ms gives 3725 s, shown as 01:02:05.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
