/*
 * Chains into the default uncaught-exception handler: the error is logged and reported, and then
 * the handler that was installed before gets it.
 */
package com.melsabex.app.hearfun.crash;

import com.melsabex.app.hearfun.analytics.EventReporter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.error.ErrorInfo;
import com.melsabex.app.hearfun.util.AppLog;

/**
 * Installs itself as the default uncaught-exception handler: logs and reports the error, then
 * hands it to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        // Must be read before the replacement, or previous would be this handler and delegation
        // would recurse forever.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AppLog.error(ex);
        // Reporting failures are caught and logged so the previous handler is still called; a null
        // app reports an empty version name.
        try {
            MyApplication app = MyApplication.getInstance();
            EventReporter.reportError(new ErrorInfo(thread, ex, app == null ? "" : app.getVersionName()));
        } catch (RuntimeException e) {
            AppLog.error(e);
        }
        // With no previous handler, nothing more happens after reporting.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
