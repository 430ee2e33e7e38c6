package com.melsabex.app.hearfun.inter.common;

/**
 * Marks Gson models whose names must survive obfuscation.
 */
public interface NotConfuseInterface {
}
