/*
 * Wraps one multi-process preferences file with typed getters and setters. Each call looks the
 * file up again through the application instance, and each setter commits synchronously before it
 * returns.
 */
package com.melsabex.app.hearfun.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsabex.app.hearfun.application.MyApplication;

/**
 * The app's settings, kept in one SharedPreferences file shared by its processes.
 */
public class SettingsStore {
    public static final String PREFS_FILE = "hearfun_settings";

    /**
     * Not held in a field, so MyApplication.getInstance() must be non-null at every call; getters
     * return def only for a missing key.
     */
    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_FILE, Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }
}
