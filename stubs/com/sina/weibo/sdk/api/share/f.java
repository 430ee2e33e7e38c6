// Stand-in for the Sina Weibo SDK's share request, under its obfuscated name
// (SendMultiMessageToWeiboRequest-shaped).
package com.sina.weibo.sdk.api.share;

public class f {
    public String a;
    public com.sina.weibo.sdk.api.b_2 c;
}
