// Stand-in for the Sina Weibo SDK's auth info, under its obfuscated name (AuthInfo-shaped).
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
