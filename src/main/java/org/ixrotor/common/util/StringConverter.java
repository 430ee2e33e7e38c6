package org.ixrotor.common.util;

import java.nio.charset.Charset;

public class StringConverter {

    /**
     * UTF-8 text of the bytes; null stays null.
     */
    public static String convert(byte[] data) {
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }
}
