// Stand-in for the WeChat SDK's image object, under its obfuscated name (WXImageObject-shaped).
package com.tencent.a.a.d;

import android.graphics.Bitmap;

public class g implements h.a {
    public g() {
    }

    public g(Bitmap bitmap) {
    }

    /** Sets a local image path; nothing is sent from here. */
    public void a(String path) {
    }
}
