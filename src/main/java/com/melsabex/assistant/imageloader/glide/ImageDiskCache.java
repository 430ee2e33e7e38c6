/*
 * A disk cache whose folder is chosen each time the anonymous getter passed to the parent is
 * called. A default size limit applies when none is given.
 */
package com.melsabex.assistant.imageloader.glide;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;

public class ImageDiskCache extends com.bumptech.glide.d.b.b.d {
    public ImageDiskCache(Context context, final String path) {
        // 262144000 bytes is 250 × 1024 × 1024, that is 250 MiB.
        this(context, path, 262144000L);
    }

    public ImageDiskCache(final Context context, final String path, long diskCacheSize) {
        super(new com.bumptech.glide.d.b.b.d.a_2() {
            @Nullable
            private File getAppCacheSubdir() {
                // For path "/sdcard/ImageLoader/", only the last name, "ImageLoader", is kept,
                // giving <cache dir>/ImageLoader; a null path uses the cache dir itself.
                File cacheDirectory = context.getCacheDir();
                if (cacheDirectory == null) {
                    return null;
                }
                if (path != null) {
                    File folder = new File(path);
                    return new File(cacheDirectory, folder.getName());
                }
                return cacheDirectory;
            }

            // Prefers an existing folder in the app cache, else the given path if it can be written.
            @Override
            public File a() {
                File internalCacheDirectory = getAppCacheSubdir();
                // The app cache folder is never created here, so it is used only once it already
                // exists; otherwise the given path is created and tried.
                if (internalCacheDirectory != null && internalCacheDirectory.exists()) {
                    return internalCacheDirectory;
                }
                File externalCacheDirectory = new File(path);
                externalCacheDirectory.mkdirs();
                if (externalCacheDirectory.exists() && externalCacheDirectory.canWrite()) {
                    return externalCacheDirectory;
                }
                // When the given path can't be created or written, the app cache folder is
                // returned even if it is missing, or null when there is no cache dir.
                return internalCacheDirectory;
            }
        }, diskCacheSize);
    }
}
