// Stand-in for Glide 4 under its obfuscated name: Options (com.bumptech.glide.d.j).
package com.bumptech.glide.d;

public class j {
}
