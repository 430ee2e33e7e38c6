// Stand-in for the Sina Weibo SDK's exception, under its obfuscated name (WeiboException-shaped).
package com.sina.weibo.sdk.c;

public class b_2 extends RuntimeException {
    public b_2(String message) {
        super(message);
    }
}
