/*
 * Runs framework background work on an executor the application can set; if none is set by the
 * first execute, a cached thread pool is created and kept.
 */
package com.melsabex.assistant.base;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the framework's background work on the executor the application gives it.
 */
public class TaskDispatcher {
    private static Executor executor;

    public static synchronized void setExecutor(Executor executor) {
        TaskDispatcher.executor = executor;
    }

    public static void execute(Runnable runnable) {
        Executor current;
        synchronized (TaskDispatcher.class) {
            if (executor == null) {
                executor = Executors.newCachedThreadPool();
            }
            // The executor is read under the class lock but run outside it, so a slow execute does
            // not block setExecutor or other callers.
            current = executor;
        }
        current.execute(runnable);
    }
}
