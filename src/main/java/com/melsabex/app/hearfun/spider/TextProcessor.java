package com.melsabex.app.hearfun.spider;

/**
 * Turns a raw value cut from a page into the text written to the spider's JSON.
 */
public interface TextProcessor {
    String process(String text);
}
