/*
 * A factory that returns a new VideoUriLoader on every call and ignores the multi-model factory
 * argument; its no-argument a() does nothing.
 */
package com.melsabex.assistant.imageloader.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.d.c.n;
import com.bumptech.glide.d.c.o;
import com.bumptech.glide.d.c.r;

public class VideoUriLoaderFactory implements o<String, Bitmap> {

    @NonNull
    @Override
    public n<String, Bitmap> a(@NonNull r multiModelLoaderFactory) {
        return new VideoUriLoader();
    }

    @Override
    public void a() {}
}
