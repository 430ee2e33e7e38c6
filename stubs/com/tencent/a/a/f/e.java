// Stand-in for the WeChat SDK's API factory, under its obfuscated name (WXAPIFactory-shaped).
// There is no WeChat client here: the API reports it as not installed and sends nothing.
package com.tencent.a.a.f;

import android.content.Context;

public class e {
    public static b_2 a(Context context, String appId, boolean checkSignature) {
        return new b_2() {
            @Override
            public boolean a(String id) {
                return true;
            }

            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean a(com.tencent.a.a.d.d.a_2 req) {
                return false;
            }
        };
    }
}
