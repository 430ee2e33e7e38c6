// Stand-in for Glide 4 under its obfuscated name: GlideUrl (com.bumptech.glide.d.c.g).
package com.bumptech.glide.d.c;

public class g {
    private final String url;

    public g(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
