package com.melsabex.assistant.imageloader.core;

import com.melsabex.assistant.imageloader.settings.ImageLoaderConfig;

public class CacheConfig {

    /**
     * Prefix that turns an absolute cache path into a loadable address.
     */
    public static String rootDir = ImageLoaderConfig.UriScheme.filePrefix;
}
