/*
 * Mutable result filled through setters for one PCS request, plus a process-wide key-value cache
 * shared by all results through static methods.
 */
package com.melsabex.app.hearfun.baidu;

import java.util.HashMap;
import java.util.Map;

/** The outcome of one PCS request, handed to TransferListeners. */
public class TaskResult {

    /**
     * Static and shared across threads. All three accessors synchronize on the class, so every
     * access must go through them.
     */
    private static final Map<String, Object> cache = new HashMap<String, Object>();

    private int requestId;
    private int code;
    private boolean success;
    private String message;
    private BaiduPCSError error;
    private Object data;
    private String response;
    private boolean hasMore;

    /**
     * Entries stay until removeCache is called. Nothing here expires them, so whoever puts an
     * entry must remove it.
     */
    public static synchronized void putCache(String key, Object value) {
        cache.put(key, value);
    }

    public static synchronized Object getCache(String key) {
        return cache.get(key);
    }

    public static synchronized Object removeCache(String key) {
        return cache.remove(key);
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setError(BaiduPCSError error) {
        this.error = error;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
