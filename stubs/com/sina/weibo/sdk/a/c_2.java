// Stand-in for the Sina Weibo SDK's auth listener, under its obfuscated name
// (WeiboAuthListener-shaped).
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c_2 {
    /** Authorization completed. */
    void a(Bundle values);

    /** Authorization failed. */
    void a(com.sina.weibo.sdk.c.b_2 error);

    /** Authorization cancelled. */
    void a();
}
