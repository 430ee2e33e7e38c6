package com.melsabex.app.hearfun.util;

import android.util.Log;

/**
 * The app's logger. debug, info and verbose lines are written only while the debug flag is on.
 */
public class AppLog {
    private static final String TAG = "hearfun";

    public static boolean debug = false;

    public static void debug(String msg) {
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (debug) Log.i(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        if (debug) Log.v(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
