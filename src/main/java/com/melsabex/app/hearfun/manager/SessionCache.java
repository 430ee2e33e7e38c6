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

    public void remove(String index) {
        cache.remove(index);
    }

    public void put(String index, Object data) {
        putWithOverwrite(index, data, true);
    }

    /**
     * With overwrite false, an existing value for the key is kept.
     */
    public void putWithOverwrite(String index, Object data, boolean overwrite) {
        if (overwrite || !cache.containsKey(index)) {
            cache.put(index, data);
        }
    }

    /**
     * The cast is unchecked, so a type mismatch only shows up at the caller. If nothing is stored,
     * dft is returned; with a null dft the result is null.
     */
    @SuppressWarnings("unchecked")
    public <T> T take(String index, T dft, boolean removeAfterFetch) {
        T data = null;
        if (removeAfterFetch) {
            data = (T) (cache.remove(index));
        } else {
            data = (T) (cache.get(index));
        }
        if (data == null && dft != null) {
            data = dft;
        }
        return data;
    }

}
