/*
 * A Glide module that sets up both the registry and the builder. It hands the registry the video
 * frame loader factory for String models that produce Bitmaps, and an OkHttp client for
 * InputStream loads. It gives the builder a log level and an ImageDiskCache rooted at the
 * configured path.
 */
package com.melsabex.assistant.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.j;
import com.melsabex.assistant.imageloader.settings.ImageLoaderConfig;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import org.ixrotor.util.log.LogUtil;

public class ImageLoaderGlideModule extends com.bumptech.glide.e.a_2 {

    @Override
    public void a(@NonNull Context context, @NonNull e_2 glide, @NonNull j registry) {
        registry.b(String.class, Bitmap.class, new VideoUriLoaderFactory());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Connect, read and write each time out after 30 seconds; the client is built once per
        // call and passed to the factory.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
        registry.c(com.bumptech.glide.d.c.g.class, InputStream.class, new com.bumptech.glide.c.a.c_2.a_2(clientBuilder.build()));
    }

    @Override
    public void a(@NonNull Context context, @NonNull f_2 builder) {
        // Debug level while debug logging is on, error level otherwise.
        builder.a(LogUtil.isDebug ? Log.DEBUG : Log.ERROR);
        // With rootPath "/storage/emulated/0/ImageLoader/", the cache uses <app cache>/ImageLoader
        // when that exists, and that external folder otherwise.
        builder.a(new ImageDiskCache(context, ImageLoaderConfig.rootPath));
    }
}
