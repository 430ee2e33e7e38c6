/*
 * Writes the share library's messages to the Android log under one tag: a Throwable as a warning
 * with its stack trace, anything else as debug text through String.valueOf, so null logs as
 * "null".
 */
package com.melsabex.dsharesdk.a;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "DShareSdk";

    public static void log(Object message) {
        if (message instanceof Throwable) {
            Log.w(TAG, String.valueOf(message), (Throwable) message);
        } else {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
