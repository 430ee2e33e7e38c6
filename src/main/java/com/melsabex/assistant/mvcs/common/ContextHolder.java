package com.melsabex.assistant.mvcs.common;

import android.content.Context;

/**
 * The application context of this process, set when the process starts.
 */
public class ContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
