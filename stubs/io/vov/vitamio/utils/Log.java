// Stand-in for Vitamio's logger (io.vov.vitamio.utils.Log), handing on to android.util.Log.
package io.vov.vitamio.utils;

public class Log {
    private static final String TAG = "Vitamio";

    public static void println(String message) {
        android.util.Log.d(TAG, message);
    }
}
