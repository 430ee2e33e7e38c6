// Stand-in for Glide 4's OkHttp integration under its obfuscated name (com.bumptech.glide.c.a.c_2 =
// OkHttpUrlLoader, c_2.a_2 = its Factory). It fetches a URL over HttpURLConnection with the
// client's timeouts.
package com.bumptech.glide.c.a;

import com.bumptech.glide.d.c.g;
import com.bumptech.glide.d.c.n;
import com.bumptech.glide.d.c.o;
import com.bumptech.glide.d.c.r;
import com.bumptech.glide.h.b_2;
import com.bumptech.glide.i;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;

public class c_2 implements n<g, InputStream> {
    private final OkHttpClient client;

    c_2(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public n.a_2<InputStream> a(final g model, int width, int height, com.bumptech.glide.d.j options) {
        return new n.a_2<InputStream>(new b_2(model.toString()), new com.bumptech.glide.d.a.d<InputStream>() {
            private HttpURLConnection conn;

            @Override
            public void a(i priority, com.bumptech.glide.d.a.d.a_2<? super InputStream> callback) {
                try {
                    conn = (HttpURLConnection) new URL(model.toString()).openConnection();
                    conn.setConnectTimeout(client.connectTimeoutMillis());
                    conn.setReadTimeout(client.readTimeoutMillis());
                    // Any status outside 200–299, or an I/O error, is thrown out of this method as
                    // a RuntimeException; Glide's OkHttp fetcher instead hands failures to the
                    // callback's onLoadFailed, which this stub's callback does not have.
                    if (conn.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " for " + model);
                    }
                    callback.a(conn.getInputStream());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void a() {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            @Override
            public void b() {
                a();
            }

            @Override
            public Class<InputStream> c() {
                return InputStream.class;
            }

            @Override
            public com.bumptech.glide.d.a_2 d() {
                return com.bumptech.glide.d.a_2.REMOTE;
            }
        });
    }

    @Override
    public boolean a(g model) {
        return true;
    }

    public static class a_2 implements o<g, InputStream> {
        private final OkHttpClient client;

        public a_2(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public n<g, InputStream> a(r factory) {
            return new c_2(client);
        }

        @Override
        public void a() {
        }
    }
}
