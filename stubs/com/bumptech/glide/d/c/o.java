// Stand-in for Glide 4 under its obfuscated name: ModelLoaderFactory (com.bumptech.glide.d.c.o).
package com.bumptech.glide.d.c;

public interface o<M, D> {
    /** Builds a loader. */
    n<M, D> a(r factory);

    /** Tears down. */
    void a();
}
