package org.ixrotor.common.util;

import java.net.URLDecoder;

public class UrlUtils {

    /**
     * The URL with its %-escapes decoded, for reading in logs; the input when it does not decode.
     */
    public static String format(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }
}
