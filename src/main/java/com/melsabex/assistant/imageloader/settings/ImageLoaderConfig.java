/*
 * Static settings shared by the image loader: the root folder used for the disk cache, URI prefix
 * strings (VideoUriLoader reads videoPrefix), and a token holder. All fields are static and not
 * final, so they can be reassigned at runtime.
 */
package com.melsabex.assistant.imageloader.settings;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.ixrotor.util.log.LogUtil;

public class ImageLoaderConfig {

    /**
     * Computed once when the class loads and ends with a separator, for example
     * "/storage/emulated/0/ImageLoader/".
     */
    public static String rootPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ImageLoader" + File.separator;

    public static class UriScheme {

        public static String filePrefix = "file://";
        public static String assetsPrefix = "assets://";
        public static String videoPrefix = "video://";
        public static String httpPrefix = "http://";
        public static String httpsPrefix = "https://";
        public static String pcsPrefix = "pcs://";
    }

    public static class PcsToken {
        static String token = "";

        public static void setToken(String _token) {
            token = _token;
        }

        public static String getToken() {
            // A null or empty token is logged as an error but still returned, so callers must
            // check the value themselves.
            if (TextUtils.isEmpty(token)) {
                LogUtil.error("ImageLoader_disco", "Baidu PCS Token not set");
            }
            return token;
        }
    }
}
