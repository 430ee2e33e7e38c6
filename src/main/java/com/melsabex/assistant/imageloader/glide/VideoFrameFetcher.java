/*
 * A fetcher that reads one frame of the video at a file path and passes it to the callback as a
 * Bitmap. It reports Bitmap as its result class and LOCAL as its data source.
 */
package com.melsabex.assistant.imageloader.glide;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;

import com.bumptech.glide.i;

public class VideoFrameFetcher implements com.bumptech.glide.d.a.d<Bitmap> {
    private String videoPath;

    public VideoFrameFetcher(String path){
        videoPath = path;
    }

    @Override
    public void a(@NonNull i priority, @NonNull com.bumptech.glide.d.a.d.a_2<? super Bitmap> callback) {
        // A new retriever is created for each call and released in finally whether or not
        // setDataSource or getFrameAtTime throws. Those exceptions propagate, and the callback is
        // then not called.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            // A null frame is passed to the callback unchanged.
            Bitmap result = mediaMetadataRetriever.getFrameAtTime();
            callback.a(result);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    /**
     * Both methods are empty, so calls to them have no effect here.
     */
    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @NonNull
    @Override
    public Class<Bitmap> c() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public com.bumptech.glide.d.a_2 d() {
        return com.bumptech.glide.d.a_2.LOCAL;
    }
}
