/*
 * Turns a URL into a fixed-length, lowercase hex file name by hashing its text.
 */
package com.melsabex.assistant.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileNameUtil {
    /**
     * A file name that stands for the URL: the hex MD5 of its text; null for null.
     */
    public static String fromUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            // Hashing the UTF-8 bytes makes the same text give the same name whatever the
            // platform's default charset is.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first. Masking with 0xf drops the
                // sign extension of negative bytes, so the 16-byte digest always yields 32
                // characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide both MD5 and UTF-8, so these checked
            // exceptions are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
