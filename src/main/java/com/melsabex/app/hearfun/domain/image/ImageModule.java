package com.melsabex.app.hearfun.domain.image;

import android.content.Context;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.assistant.imageloader.core.ImageLoaderSetup;
import com.melsabex.assistant.imageloader.settings.ImageLoaderConfig;

/**
 * Sets up the image library in the main process, as PlayService does in its own.
 */
public class ImageModule {

    public static void init(Context context) {
        ImageLoaderConfig.rootPath = AppConstants.Paths.imageDir;
        ImageLoaderSetup.init(context);
        ImageLoaderSetup.configure(RemoteConfig.getBaiduPcsToken());
    }
}
