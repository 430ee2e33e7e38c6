// Stand-in for the WeChat SDK's API handle, under its obfuscated name (IWXAPI-shaped).
package com.tencent.a.a.f;

public interface b_2 {
    /** Registers the app id. */
    boolean a(String appId);

    /** Whether the WeChat client is installed. */
    boolean a();

    /** Sends a share request. */
    boolean a(com.tencent.a.a.d.d.a_2 req);
}
