// Stand-in for a Sina Weibo SDK utility under an obfuscated name; the call is accepted.
package com.sina.weibo.sdk.d;

public class d {
    public static void a() {
    }
}
