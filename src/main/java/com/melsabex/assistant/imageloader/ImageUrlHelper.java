package com.melsabex.assistant.imageloader;

import android.text.TextUtils;

import com.melsabex.assistant.imageloader.settings.ImageLoaderConfig;

public class ImageUrlHelper {

    /**
     * The loadable form of an image address: null for an empty one, a file URI for a bare
     * absolute path, otherwise the address itself. Sizes of -1 mean the original size; the loader
     * applies any size cap, not the address.
     */
    public static String buildUrl(String uri, int width, int height) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        String url = uri.trim();
        if (url.startsWith("/") && !url.startsWith("//")) {
            return ImageLoaderConfig.UriScheme.filePrefix + url;
        }
        return url;
    }
}
