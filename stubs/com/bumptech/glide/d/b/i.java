// Stand-in for Glide 4 under its obfuscated name: DiskCacheStrategy (com.bumptech.glide.d.b.i): whether fetched data is kept in the disk cache.
package com.bumptech.glide.d.b;

public class i {
    public static final i ALL = new i(true);

    private final boolean cacheSource;

    private i(boolean cacheSource) {
        this.cacheSource = cacheSource;
    }

    public boolean cachesSource() {
        return cacheSource;
    }
}
