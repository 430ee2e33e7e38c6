// Stand-in for the Sina Weibo SDK's access token, under its obfuscated name
// (Oauth2AccessToken-shaped).
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public class b_2 {
    private String uid = "";
    private String accessToken = "";
    private String refreshToken = "";
    private long expiresTime;

    /** Reads a token from an authorization result. */
    public static b_2 a(Bundle values) {
        b_2 token = new b_2();
        if (values != null) {
            token.a(values.getString("uid", ""));
            token.b(values.getString("access_token", ""));
            token.c(values.getString("refresh_token", ""));
            String expiresIn = values.getString("expires_in");
            if (expiresIn != null) {
                try {
                    token.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
                } catch (NumberFormatException e) {
                    token.a(0L);
                }
            }
        }
        return token;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String accessToken) {
        this.accessToken = accessToken;
    }

    public void c(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String a() {
        return uid;
    }

    public String b() {
        return accessToken;
    }

    public String c() {
        return refreshToken;
    }

    public long d() {
        return expiresTime;
    }
}
