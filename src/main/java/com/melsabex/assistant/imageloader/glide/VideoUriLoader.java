/*
 * A model loader for strings that start with the video prefix. It strips the prefix and gives the
 * remaining path to a VideoFrameFetcher, keyed by the full string.
 */
package com.melsabex.assistant.imageloader.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.d.c.n;
import com.bumptech.glide.d.j;
import com.melsabex.assistant.imageloader.settings.ImageLoaderConfig;

public class VideoUriLoader implements n<String, Bitmap> {

    private String stripVideoPrefix(String orig){
        return orig.substring((ImageLoaderConfig.UriScheme.videoPrefix).length());
    }

    @Nullable
    @Override
    public n.a_2<Bitmap> a(@NonNull String model, int width, int height, @NonNull j options) {
        // width, height and options are ignored, and the key keeps the prefix, so the same path
        // under another scheme gets a different key.
        return new n.a_2<Bitmap>(new com.bumptech.glide.h.b_2(model), new VideoFrameFetcher(stripVideoPrefix(model)));
    }

    @Override
    public boolean a(@NonNull String model) {
        // The prefix is read on every call, so a reassigned videoPrefix takes effect at once.
        if (model.startsWith(ImageLoaderConfig.UriScheme.videoPrefix)) {
            return true;
        }
        return false;
    }
}
