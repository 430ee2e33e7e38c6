// Stand-in for the WeChat SDK's web page object, under its obfuscated name (WXWebpageObject-shaped).
package com.tencent.a.a.d;

public class k implements h.a {
    public String a;
}
