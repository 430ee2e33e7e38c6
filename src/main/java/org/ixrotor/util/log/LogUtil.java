/*
 * Logs debug messages only while isDebug is set, and errors every time; String.valueOf turns a
 * null message into "null".
 */
package org.ixrotor.util.log;

import android.util.Log;

public class LogUtil {

    public static boolean isDebug = false;

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
