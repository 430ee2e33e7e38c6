package com.melsabex.app.hearfun.manager;

import java.util.Hashtable;
import java.util.Map;

// 会话级缓存
public class SessionCache {

    // 管理类单例
    private static SessionCache instance = null;

    /**
     * A Hashtable throws on a null key or a null value, so data passed to put must be non-null.
     */
    private Map<String, Object> cache = new Hashtable<String, Object>();

    public static SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    private SessionCache() {
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void put(String key, Object data) {
        putWithOverwrite(key, data, true);
    }

    /**
     * With overwrite false, an existing value for the key is kept.
     */
    public void putWithOverwrite(String key, Object data, boolean overwrite) {
        if (overwrite || !cache.containsKey(key)) {
            cache.put(key, data);
        }
    }

    /**
     * The cast is unchecked, so a type mismatch only shows up at the caller. If nothing is stored,
     * defaultValue is returned; with a null defaultValue the result is null.
     */
    @SuppressWarnings("unchecked")
    public <T> T take(String key, T defaultValue, boolean removeAfterFetch) {
        T data = null;
        if (removeAfterFetch) {
            data = (T) (cache.remove(key));
        } else {
            data = (T) (cache.get(key));
        }
        if (data == null && defaultValue != null) {
            data = defaultValue;
        }
        return data;
    }

}
