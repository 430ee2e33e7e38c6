// Stand-in for the Sina Weibo SDK's share API factory, under its obfuscated name
// (WeiboShareSDK-shaped). There is no Weibo client or server here: the client reports as absent,
// nothing is sent and authorization answers the listener with an error.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class j {
    public static d a(Context context, String appKey) {
        return new d() {
            @Override
            public boolean c() {
                return true;
            }

            @Override
            public boolean a() {
                return false;
            }

            @Override
            public int b() {
                return 0;
            }

            @Override
            public boolean a(Activity activity, f request) {
                return false;
            }

            @Override
            public boolean a(Activity activity, f request, com.sina.weibo.sdk.a.a_2 authInfo, String token,
                             com.sina.weibo.sdk.a.c_2 listener) {
                if (listener != null) {
                    listener.a(new com.sina.weibo.sdk.c.b_2("Weibo service not available"));
                }
                return false;
            }
        };
    }
}
