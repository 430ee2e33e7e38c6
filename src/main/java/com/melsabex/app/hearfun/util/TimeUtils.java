package com.melsabex.app.hearfun.util;

import java.util.Locale;

public class TimeUtils {

    /** A play position in milliseconds as "mm:ss", or "H:mm:ss" from one hour on. */
    public static String formatTime(long ms) {
        long s = Math.max(0, ms) / 1000L;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
