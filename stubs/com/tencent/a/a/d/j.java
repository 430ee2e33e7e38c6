// Stand-in for the WeChat SDK's text object, under its obfuscated name (WXTextObject-shaped).
package com.tencent.a.a.d;

public class j implements h.a {
    public String a;
}
