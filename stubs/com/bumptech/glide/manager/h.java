// Stand-in for Glide 4 under its obfuscated name: Lifecycle (com.bumptech.glide.manager.h); not used by this stand-in, null is accepted.
package com.bumptech.glide.manager;

public interface h {
}
