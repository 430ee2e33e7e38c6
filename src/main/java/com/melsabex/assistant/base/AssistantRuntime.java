/*
 * Delivers framework callbacks on the main thread through one Handler on the main looper, made
 * lazily, and writes debug log lines only when AssistantConfig.debug is set.
 */
package com.melsabex.assistant.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The framework's main-thread side: answers and callbacks are delivered through it.
 */
public class AssistantRuntime {
    private static final String TAG = "assistant";
    private static Handler mainHandler;

    /**
     * Synchronized with a null check, so concurrent first calls create a single Handler; post
     * calls it every time, so no caller has to run init first.
     */
    public static synchronized void init() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void post(Runnable runnable) {
        init();
        mainHandler.post(runnable);
    }

    public static void log(String message) {
        if (AssistantConfig.debug) {
            Log.d(TAG, message);
        }
    }
}
