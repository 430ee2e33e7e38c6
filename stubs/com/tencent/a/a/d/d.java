// Stand-in for the WeChat SDK's send-message request, under its obfuscated name
// (SendMessageToWX-shaped).
package com.tencent.a.a.d;

public class d {
    public static class a_2 {
        public String a;
        public h c;
        public int d;
    }
}
