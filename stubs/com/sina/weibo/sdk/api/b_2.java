// Stand-in for the Sina Weibo SDK's multi message, under its obfuscated name
// (WeiboMultiMessage-shaped).
package com.sina.weibo.sdk.api;

public class b_2 {
    public TextObject a;
    public ImageObject b;
}
