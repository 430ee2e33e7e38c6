package com.melsabex.assistant.imageloader.core;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.melsabex.assistant.imageloader.ImageLoader;
import com.melsabex.assistant.imageloader.glide.ImageLoaderGlideModule;
import com.melsabex.assistant.imageloader.settings.ImageLoaderConfig;

/**
 * Per-process setup: builds the Glide layer from this library's module and hands it to the
 * loader.
 */
public class ImageLoaderSetup {

    public static void init(Context context) {
        ImageLoader.getInstance().init(context, e_2.init(context, new ImageLoaderGlideModule()));
    }

    /**
     * Keeps the Baidu PCS token in ImageLoaderConfig; an empty one is kept as unset.
     */
    public static void configure(String pcsToken) {
        ImageLoaderConfig.PcsToken.setToken(pcsToken == null ? "" : pcsToken);
    }
}
