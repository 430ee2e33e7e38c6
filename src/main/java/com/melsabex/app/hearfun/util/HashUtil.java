/*
 * Reads the whole text behind an app asset or a file path as UTF-8 and returns null instead of
 * throwing when the text cannot be read.
 */
package com.melsabex.app.hearfun.util;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;

import org.ixrotor.util.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HashUtil {

    /**
     * The text behind a URI: "assets://path" from the app's assets, "file://path" or a plain
     * path from the file system. Null when it cannot be read.
     */
    public static String load(String uri) {
        // Null or empty input returns null before any I/O.
        if (StringUtils.isEmpty(uri)) return null;
        InputStream in = null;
        try {
            if (uri.startsWith(AppConstants.UriPrefixes.assetsPrefix)) {
                in = MyApplication.getInstance().getAssets()
                        .open(uri.substring(AppConstants.UriPrefixes.assetsPrefix.length()));
            } else {
                // Input without the ROOT prefix is used as a path unchanged, so "/sdcard/x.txt"
                // and the same path with the prefix both read that file.
                String path = uri.startsWith(AppConstants.UriPrefixes.ROOT)
                        ? uri.substring(AppConstants.UriPrefixes.ROOT.length()) : uri;
                File file = new File(path);
                // A path that is missing or names a directory returns null without throwing or
                // logging.
                if (!file.isFile()) return null;
                in = new FileInputStream(file);
            }
            return StreamUtils.readString(in, "UTF-8");
        } catch (IOException e) {
            // Read failures are logged only in debug mode.
            AppLog.debug("load failed: " + uri + " " + e);
            return null;
        } finally {
            // The stream is closed whether or not the read succeeded.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
