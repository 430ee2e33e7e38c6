// Stand-in for Glide 4 under its obfuscated name: DataFetcher (com.bumptech.glide.d.a.d).
package com.bumptech.glide.d.a;

import com.bumptech.glide.i;

public interface d<T> {
    interface a_2<T> {
        /** The data is ready. */
        void a(T data);
    }

    /** Loads the data and hands it to the callback. */
    void a(i priority, a_2<? super T> callback);

    /** Cleans up. */
    void a();

    /** Cancels. */
    void b();

    Class<T> c();

    com.bumptech.glide.d.a_2 d();
}
