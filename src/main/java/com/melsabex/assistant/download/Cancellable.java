package com.melsabex.assistant.download;

/**
 * Work that DecodeManager can stop for good.
 */
public interface Cancellable {
    void cancel();
}
