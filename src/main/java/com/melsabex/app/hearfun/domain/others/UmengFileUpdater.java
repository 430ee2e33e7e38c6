/*
 * Copies every key of an online-parameters JSON object into RemoteConfig's SharedPreferences file
 * as a string and then drops RemoteConfig's cache. Keys that are missing from the object keep
 * their old stored values.
 */
package com.melsabex.app.hearfun.domain.others;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Keeps the received online parameters in RemoteConfig's store, so they outlive the process.
 */
public class UmengFileUpdater {
    private static UmengFileUpdater instance;

    public static synchronized UmengFileUpdater getInstance() {
        if (instance == null) {
            instance = new UmengFileUpdater();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void updateFromJson(JSONObject onlineParams) {
        if (onlineParams == null) return;
        SharedPreferences.Editor editor = MyApplication.getInstance()
                .getSharedPreferences(RemoteConfig.ONLINE_STORE, Context.MODE_MULTI_PROCESS).edit();
        Iterator<String> keys = onlineParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Non-string values are stored as their string form, for example the number 5 as "5".
            editor.putString(key, onlineParams.optString(key, ""));
        }
        editor.commit();
        // The cache is cleared only after commit has written the file, so the next read loads the
        // new values.
        RemoteConfig.clearCache();
    }
}
