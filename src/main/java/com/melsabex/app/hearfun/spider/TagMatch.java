package com.melsabex.app.hearfun.spider;

/**
 * Result of a tag search: the alternative that matched and its index, -1 when none did.
 */
public class TagMatch {
    public String tag;
    public int index = -1;
}
