// Stand-in for Glide 4 under its obfuscated name: Glide (com.bumptech.glide.e_2). init builds the
// one instance from the app's module: the module's options (log level, disk cache) first, then
// its components (model loaders). Loads run on a small pool of background threads.
package com.bumptech.glide;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class e_2 {
    private static e_2 instance;

    final Context context;
    final j registry = new j();
    final int logLevel;
    final com.bumptech.glide.d.b.b.d diskCache;
    final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "glide-load");
            t.setDaemon(true);
            return t;
        }
    });

    private e_2(Context context, f_2 builder) {
        this.context = context;
        this.logLevel = builder.logLevel;
        this.diskCache = builder.diskCache;
    }

    /** Builds the instance on the first call; later calls return it. */
    public static synchronized e_2 init(Context context, com.bumptech.glide.e.a_2 module) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            f_2 builder = new f_2();
            module.a(app, builder);
            instance = new e_2(app, builder);
            module.a(app, instance, instance.registry);
        }
        return instance;
    }

    public static synchronized e_2 get() {
        return instance;
    }
}
