/*
 * Sends debug and error lines to Android's log, gated by the public enabled switch.
 */
package org.ixrotor.common.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "ixrotor";

    public static boolean enabled = true;

    public static void log(String msg) {
        logWithTag(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (enabled) {
            // String.valueOf logs a null message as "null" rather than passing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logError(Throwable e) {
        if (enabled) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
