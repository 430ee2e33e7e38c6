// Stand-in for Glide 4 under its obfuscated name: DiskLruCacheFactory (com.bumptech.glide.d.b.b.d).
// A folder of files named by key hash, trimmed oldest first to the size given.
package com.bumptech.glide.d.b.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class d {
    public interface a_2 {
        /** The cache folder, or null when there is none. */
        File a();
    }

    private final a_2 dirGetter;
    private final long maxSize;

    public d(a_2 dirGetter, long maxSize) {
        this.dirGetter = dirGetter;
        this.maxSize = maxSize;
    }

    /** The cached file for the key, or null. */
    public synchronized File get(String key) {
        File dir = dirGetter.a();
        if (dir == null) {
            return null;
        }
        File file = new File(dir, fileName(key));
        return file.isFile() ? file : null;
    }

    public synchronized void put(String key, byte[] data) throws IOException {
        File dir = dirGetter.a();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        FileOutputStream out = new FileOutputStream(new File(dir, fileName(key)));
        try {
            out.write(data);
        } finally {
            out.close();
        }
        trim(dir);
    }

    private void trim(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                return Long.compare(x.lastModified(), y.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String fileName(String key) {
        return Integer.toHexString(key.hashCode()) + "_" + key.length() + ".0";
    }
}
