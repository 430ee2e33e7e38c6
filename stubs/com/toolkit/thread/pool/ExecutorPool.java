// Stand-in for an outside thread-pool library's named-executor registry (com.toolkit.thread.pool).
// The "default" and "cache" executors that the app asks for are created on first use.
package com.toolkit.thread.pool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ExecutorPool {
    public static final String DEFAULT = "default";
    public static final String CACHE = "cache";

    private static final ExecutorPool INSTANCE = new ExecutorPool();

    private final Map<String, ExecutorService> executors = new HashMap<String, ExecutorService>();

    public static ExecutorPool getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String name, ExecutorService executor) {
        executors.put(name, executor);
    }

    /** Returns the executor registered under the name; null for an unknown name. */
    public synchronized ExecutorService getExecutor(String name) {
        ExecutorService executor = executors.get(name);
        if (executor == null) {
            if (DEFAULT.equals(name)) {
                executor = ExecutorFactory.newExecutor(ExecutorFactory.defaultConfig());
            } else if (CACHE.equals(name)) {
                executor = ExecutorFactory.newCachedExecutor();
            }
            if (executor != null) {
                executors.put(name, executor);
            }
        }
        return executor;
    }
}
