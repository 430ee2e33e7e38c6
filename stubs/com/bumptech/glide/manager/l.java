// Stand-in for Glide 4 under its obfuscated name: RequestManagerTreeNode (com.bumptech.glide.manager.l); not used by this stand-in, null is accepted.
package com.bumptech.glide.manager;

public interface l {
}
