package com.melsabex.app.hearfun.domain.others;

import com.google.gson.annotations.Expose;

import java.util.Set;

/**
 * Blocked search words. version: -1 off, -2 every app version, else one versionCode; no
 * channels means every channel.
 */
public class KeyWordFilter {
    @Expose
    private int version = -1;
    @Expose
    private Set<String> channels;
    @Expose
    private Set<String> words;

    public int getVersion() {
        return version;
    }

    public Set<String> getChannels() {
        return channels;
    }

    public Set<String> getWords() {
        return words;
    }
}
