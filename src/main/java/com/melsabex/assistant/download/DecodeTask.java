package com.melsabex.assistant.download;

/**
 * Describes one transfer of DecodeManager.decode: its type, the page it belongs to (kept in the
 * DownloadTask's extras under URL_KEY) and whether it is announced.
 */
public class DecodeTask {
    public static final int DEFAULT_TYPE = 1;
    public static final String URL_KEY = "decode_url";

    final int type;
    final String url;
    final boolean notifyEnabled;

    public DecodeTask(int type, String url, boolean notifyEnabled) {
        this.type = type;
        this.url = url;
        this.notifyEnabled = notifyEnabled;
    }
}
