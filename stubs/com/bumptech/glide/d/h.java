// Stand-in for Glide 4 under its obfuscated name: Key (com.bumptech.glide.d.h).
package com.bumptech.glide.d;

public interface h {
}
