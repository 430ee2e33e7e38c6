// Stand-in for Glide 4 under its obfuscated name: Transformation (com.bumptech.glide.d.m); this stand-in does not apply transformations.
package com.bumptech.glide.d;

public interface m<T> {
}
