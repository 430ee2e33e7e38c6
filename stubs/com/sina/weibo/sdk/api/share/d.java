// Stand-in for the Sina Weibo SDK's share API, under its obfuscated name (IWeiboShareAPI-shaped).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface d {
    /** Registers the app. */
    boolean c();

    /** Whether the Weibo client is installed. */
    boolean a();

    /** The installed client's API level. */
    int b();

    boolean a(Activity activity, f request);

    boolean a(Activity activity, f request, com.sina.weibo.sdk.a.a_2 authInfo, String token,
              com.sina.weibo.sdk.a.c_2 listener);
}
