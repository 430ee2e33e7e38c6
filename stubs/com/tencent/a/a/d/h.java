// Stand-in for the WeChat SDK's media message, under its obfuscated name (WXMediaMessage-shaped).
package com.tencent.a.a.d;

public class h {
    /** Media object: text, image or web page. */
    public interface a {
    }

    public String b;
    public String c;
    public byte[] d;
    public a e;
}
