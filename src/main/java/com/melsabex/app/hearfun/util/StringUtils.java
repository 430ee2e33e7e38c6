package com.melsabex.app.hearfun.util;

import java.net.MalformedURLException;
import java.net.URL;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** The part after the last separator, or "" when there is none. */
    public static String substringAfterLast(String s, char separator) {
        if (isEmpty(s)) return s;
        int pos = s.lastIndexOf(separator);
        return pos < 0 ? "" : s.substring(pos + 1);
    }

    /** An absolute http or https URL with a host. */
    public static boolean isValidUrl(String s) {
        if (isBlank(s)) return false;
        try {
            URL url = new URL(s.trim());
            String protocol = url.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol)) && !isEmpty(url.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
