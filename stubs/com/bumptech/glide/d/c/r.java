// Stand-in for Glide 4 under its obfuscated name: MultiModelLoaderFactory (com.bumptech.glide.d.c.r).
package com.bumptech.glide.d.c;

public class r {
}
