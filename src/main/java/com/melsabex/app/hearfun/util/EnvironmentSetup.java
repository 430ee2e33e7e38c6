/*
 * Makes sure each working directory in AppConstants.Paths exists, creating any missing parents
 * along the way.
 */
package com.melsabex.app.hearfun.util;

import com.melsabex.app.hearfun.config.AppConstants;

import java.io.File;

/**
 * Creates the app's working directories.
 */
public class EnvironmentSetup {

    public static void setup() {
        String[] dirs = {AppConstants.Paths.SPIDER_CACHE, AppConstants.Paths.apkDir, AppConstants.Paths.cacheDir,
                AppConstants.Paths.downloadDir, AppConstants.Paths.imageDir};
        for (String dir : dirs) {
            File f = new File(dir);
            // An existing directory is skipped. When a directory cannot be created, the failure is
            // only logged, and only in debug mode, so callers never learn of it.
            if (!f.isDirectory() && !f.mkdirs()) {
                AppLog.debug("cannot create " + dir);
            }
        }
    }
}
