// Stand-in for Glide 4 under its obfuscated name: ModelLoader (com.bumptech.glide.d.c.n).
package com.bumptech.glide.d.c;

import com.bumptech.glide.d.h;
import com.bumptech.glide.d.j;

public interface n<M, D> {
    class a_2<D> {
        public final h sourceKey;
        public final com.bumptech.glide.d.a.d<D> fetcher;

        public a_2(h sourceKey, com.bumptech.glide.d.a.d<D> fetcher) {
            this.sourceKey = sourceKey;
            this.fetcher = fetcher;
        }
    }

    /** Builds the load data for the model, or null. */
    a_2<D> a(M model, int width, int height, j options);

    /** Whether this loader handles the model. */
    boolean a(M model);
}
