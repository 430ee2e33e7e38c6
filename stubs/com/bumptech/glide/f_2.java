// Stand-in for Glide 4 under its obfuscated name: GlideBuilder (com.bumptech.glide.f_2).
package com.bumptech.glide;

public class f_2 {
    int logLevel = android.util.Log.INFO;
    com.bumptech.glide.d.b.b.d diskCache;

    /** Sets the log level (android.util.Log levels). */
    public f_2 a(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /** Sets the disk cache. */
    public f_2 a(com.bumptech.glide.d.b.b.d diskCache) {
        this.diskCache = diskCache;
        return this;
    }
}
