// Stand-in for Glide 4 under its obfuscated name: RequestManager (com.bumptech.glide.l). It hands
// out request builders with its default options and tracks the load running for each view.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.g.e;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

public class l {
    protected final e_2 a;
    protected final Context b;
    private e requestOptions;
    private final Map<View, Future<?>> running = new WeakHashMap<View, Future<?>>();

    public l(e_2 glide, com.bumptech.glide.manager.h lifecycle, com.bumptech.glide.manager.l treeNode,
             Context context) {
        this.a = glide;
        this.b = context;
        a(new e());
    }

    /** Sets the default options of the requests made here. */
    protected void a(e options) {
        requestOptions = options.c();
    }

    e getRequestOptions() {
        return requestOptions;
    }

    /** A request builder for the resource class. */
    public <R> k<R> a(Class<R> resourceClass) {
        return new k<R>(a, this, resourceClass, b);
    }

    /** A request builder for a Bitmap. */
    public k f() {
        return a(Bitmap.class);
    }

    /** Cancels the load running for the view, if any. */
    public void clear(View view) {
        Future<?> f;
        synchronized (running) {
            f = running.remove(view);
        }
        if (f != null) {
            f.cancel(true);
        }
    }

    void track(View view, Future<?> future) {
        synchronized (running) {
            running.put(view, future);
        }
    }

    /** Whether the future is still the one loading for the view. */
    boolean isCurrent(View view, Future<?> future) {
        synchronized (running) {
            return running.get(view) == future;
        }
    }

    void untrack(View view, Future<?> future) {
        synchronized (running) {
            if (running.get(view) == future) {
                running.remove(view);
            }
        }
    }
}
