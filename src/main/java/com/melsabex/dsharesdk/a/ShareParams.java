/*
 * Mutable bag of share inputs read by every platform: type picks the branch, and imageType says
 * whether imagePath is a local path or a URL, or whether bitmap is used instead.
 */
package com.melsabex.dsharesdk.a;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ShareParams {
    public ShareType type;

    public static enum ShareType {
        TEXT, IMAGE, TEXT_AND_IMAGE, WEB, FILE
    }

    public String title;

    public String text;

    public String imagePath;

    public Bitmap bitmap;

    public String targetUrl;

    public String appName;

    public String mimeType;

    public Object file;

    public ImageType imageType;

    public static enum ImageType {
        LOCAL_URL, NET_URL, BITMAP
    }

    /**
     * Starts as an empty Bundle, and getExtras returns this same instance, so platforms that write
     * keys into it change the caller's object.
     */
    Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }

    public void putExtraInt(String key, int val) {
        extras.putInt(key, val);
    }

    public void putExtraBoolean(String key, boolean val) {
        extras.putBoolean(key, val);
    }
}
