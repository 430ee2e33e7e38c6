// Stand-in for the Sina Weibo SDK's image object (member names obfuscated).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    /** Sets the image; nothing is sent from here. */
    public void a(Bitmap bitmap) {
    }
}
