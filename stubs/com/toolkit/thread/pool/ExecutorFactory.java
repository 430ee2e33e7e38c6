// Stand-in for an outside thread-pool library's executor factory (com.toolkit.thread.pool).
package com.toolkit.thread.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorFactory {

    public static class Config {
        public int coreSize;
        public int maxSize;
        public long keepAliveSeconds;

        public Config(int coreSize, int maxSize, long keepAliveSeconds) {
            this.coreSize = coreSize;
            this.maxSize = maxSize;
            this.keepAliveSeconds = keepAliveSeconds;
        }
    }

    public static Config defaultConfig() {
        int cpus = Runtime.getRuntime().availableProcessors();
        return new Config(cpus + 1, cpus + 1, 30);
    }

    /** Fixed-size pool over an unbounded queue; idle threads time out. */
    public static ExecutorService newExecutor(Config config) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(config.coreSize, config.maxSize,
                config.keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), daemonThreads());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Grows on demand and reuses idle threads, for short jobs. */
    static ExecutorService newCachedExecutor() {
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), daemonThreads());
    }

    private static ThreadFactory daemonThreads() {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "pool-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
