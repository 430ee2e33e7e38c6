/*
 * Runs each test like the default Robolectric runner, then tears down state that outlives a test
 * inside one JVM. After a test it reaches the app's executor pool by reflection and polls until no
 * executor has active or queued work. It then shuts every executor down and empties the pool's
 * map. Only after that does the usual afterTest run, followed by nulling the static instance field
 * of each class in SINGLETONS. Every lookup goes through the test's own class loader, and any
 * reflective failure ends the test with an IllegalStateException.
 */
package com.melsabex.app.hearfun;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric gives each test a new MyApplication in one JVM; on a device that is a new process,
 * so after each test the app's process-wide singletons are dropped as well (else the listeners,
 * activities and services of earlier tests keep answering every task). The process's pools finish
 * their work first, so that no answer of one test reaches the listeners of the next.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * Fully qualified names; each class must declare a static field named instance, which is set
     * to null after every test.
     */
    private static final String[] SINGLETONS = {
            "com.melsabex.assistant.mvcs.core.dispatch.ListenerRegistry",
            "com.melsabex.assistant.mvcs.common.ActivityStack",
            "com.melsabex.assistant.download.DecodeManager",
            "com.melsabex.assistant.imageloader.ImageLoader",
            "com.melsabex.app.hearfun.domain.data.DataService",
            "com.melsabex.app.hearfun.domain.image.ImageLoader",
            "com.melsabex.app.hearfun.domain.others.UmengFileUpdater",
            "com.melsabex.app.hearfun.core.CreditManager",
            "com.melsabex.app.hearfun.manager.ChapterDownloadManager",
            "com.melsabex.app.hearfun.manager.CoinChecker",
            "com.melsabex.app.hearfun.manager.FavoriteManager",
            "com.melsabex.app.hearfun.manager.SessionCache",
            "com.melsabex.app.hearfun.manager.UpdateDialogHelper",
            "org.ixrotor.android.kit.floatwindow.FloatWindowManager",
            "org.ixrotor.common.util.ScreenInfo",
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        // The loader the test class was loaded with; the app classes and statics the test used
        // live there, not in the runner's own loader.
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        try {
            Class<?> pool = loader.loadClass("com.toolkit.thread.pool.ExecutorPool");
            // getInstance is static, hence the null receiver.
            Object instance = pool.getMethod("getInstance").invoke(null);
            Field executors = pool.getDeclaredField("executors");
            executors.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, ExecutorService> named = (Map<String, ExecutorService>) executors.get(instance);
            // Gives pending work up to twenty seconds; after that the pools are shut down whether
            // or not they are idle.
            long end = System.currentTimeMillis() + 20000;
            // Needs two idle polls in a row, 20 ms apart, so that work queued by a task that is
            // just finishing is still seen; any busy poll resets the count to 0.
            for (int idle = 0; idle < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle = busy(instance, named) ? 0 : idle + 1;
            }
            // Holds the same lock that busy takes, so busy never reads the map while it is being
            // shut down and cleared.
            synchronized (instance) {
                for (ExecutorService executor : named.values()) {
                    executor.shutdown();
                }
                named.clear();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
        // A class without a static instance field fails the test, with the class name as the
        // message.
        for (String name : SINGLETONS) {
            try {
                Field instance = loader.loadClass(name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /**
     * Busy when any executor has a running or queued task; every executor must be a
     * ThreadPoolExecutor, or the cast throws.
     */
    private static boolean busy(Object lock, Map<String, ExecutorService> named) {
        synchronized (lock) {
            for (ExecutorService executor : named.values()) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    return true;
                }
            }
            return false;
        }
    }
}
