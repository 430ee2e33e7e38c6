// Stand-in for Glide 4 under its obfuscated name: DataSource (com.bumptech.glide.d.a_2).
package com.bumptech.glide.d;

public enum a_2 {
    LOCAL, REMOTE
}
