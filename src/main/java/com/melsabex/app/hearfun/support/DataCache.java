/*
 * Keeps objects parsed from JSON in a process-wide map so later calls with the same key skip
 * parsing; values are created lazily through getOrLoad.
 */
package com.melsabex.app.hearfun.support;

import com.melsabex.app.hearfun.util.HashUtil;
import com.melsabex.app.hearfun.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
	private Map<String, Object> cache = new HashMap<String, Object>();
	private static DataCache instance = null;
	
	private DataCache() {}
	
	public static DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}
	
	private <T> T parseJson(Class<T> c, String content) {
		String json = HashUtil.load(content);
		if (StringUtils.isNotEmpty(json)) {
			return GsonProvider.getInstance().getGson().fromJson(json, c);
		}
		return null;
	}
	
	// remove 为 true 时取出后不再缓存
	public <T> T getOrLoad(String key, Class<T> c, String content, boolean remove){
		// A key stored with a null value still counts as present, so a parse that gave null is
		// remembered and returned as null without parsing again.
		if (cache.containsKey(key)) {
			if (remove) {
				return (T)cache.remove(key);
			}
			return (T)cache.get(key);
		} else {
			Object value = parseJson(c, content);
			if (!remove) {
				cache.put(key, value);
			}
			return (T)value;
		}
	}
}
