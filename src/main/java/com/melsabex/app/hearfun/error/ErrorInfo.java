/*
 * Captures an uncaught error's thread name, the app version and the full stack trace as text, and
 * formats them into one line with the device model and SDK level.
 */
package com.melsabex.app.hearfun.error;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An uncaught error as reported to analytics.
 */
public class ErrorInfo {
    private final String threadName;
    private final String versionName;
    private final String stackTrace;

    public ErrorInfo(Thread thread, Throwable error, String versionName) {
        // A null thread is recorded with an empty name.
        this.threadName = thread == null ? "" : thread.getName();
        this.versionName = versionName;
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        this.stackTrace = sw.toString();
    }

    @Override
    public String toString() {
        // Gives "version=V;model=M;sdk=S;thread=main;" followed by the trace, which begins with
        // the exception's class and message.
        return "version=" + versionName + ";model=" + Build.MODEL + ";sdk=" + Build.VERSION.SDK_INT
                + ";thread=" + threadName + ";" + stackTrace;
    }
}
