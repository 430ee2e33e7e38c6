// Stand-in for Glide 4 under its obfuscated name: Priority (com.bumptech.glide.i).
package com.bumptech.glide;

public enum i {
    NORMAL
}
