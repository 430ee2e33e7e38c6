/*
 * Supplies one shared Gson that leaves HTML characters unescaped and reads or writes only @Expose
 * fields, plus helpers that parse JSON and log any exception through AppLog instead of throwing
 * it.
 */
package com.melsabex.app.hearfun.support;

import com.melsabex.app.hearfun.util.AppLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * @description Gson供应类
 */
public class GsonProvider {
	private static volatile GsonProvider instance = null;
	private Gson gson = null;

	private GsonProvider() {
		this.gson = new GsonBuilder().disableHtmlEscaping()
				.excludeFieldsWithoutExposeAnnotation()
				.create();
	}

	/**
	 * Double-checked locking: the volatile field lets threads skip the lock once the instance
	 * exists, while the synchronized block keeps two threads from both constructing it.
	 */
	public static GsonProvider getInstance() {
		if (instance == null) {
			synchronized (GsonProvider.class) {
				if (instance == null) {
					instance = new GsonProvider();
				}
			}
		}
		return instance;
	}

	public Gson getGson() {
		return gson;
	}

	/**
	 * Returns null when parsing throws, the same as fromJson and fromJsonType.
	 */
	public <T> T fromJsonElement(JsonElement element, Type type) {
		T object = null;
		try {
			object = gson.fromJson(element, type);
		} catch (Exception e) {
			AppLog.error(e);
		}
		return object;
	}

	public <T> T fromJson(String json, Class<T> c) {
		T item = null;
		try {
			item = gson.fromJson(json, c);
		} catch (Exception e) {
			AppLog.error(e);
		}
		return item;
	}
	
	/**
	 * defaultValue is returned only when parsing throws. JSON that parses to null still yields null.
	 */
	public <T> T fromJsonOrDefault(String json, Class<T> c, T defaultValue){
		T item = defaultValue;
		try {
			item = gson.fromJson(json, c);
		} catch (Exception e) {
			AppLog.error(e);
		}
		return item;
	}

	public <T> T fromJsonType(String json, Type type) {
		T object = null;
		try {
			object = gson.fromJson(json, type);
		} catch (Exception e) {
			AppLog.error(e);
		}
		return object;
	}
}
