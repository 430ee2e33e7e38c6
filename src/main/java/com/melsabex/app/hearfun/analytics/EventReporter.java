/*
 * Sends analytics events through MobclickAgent, one static method per event kind. Each method
 * builds a string map of parameters under keys fixed for that event. It then posts the map with
 * the application instance as context, under a fixed event id.
 */
package com.melsabex.app.hearfun.analytics;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.error.ErrorInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Every report is a no-op while AppConstants.AppInfo.reportingEnabled is false.
 */
public class EventReporter {

    /**
     * The amount goes under "spend_coin" as its decimal string, so 45 is sent as "45".
     */
    public static void reportCoinSpent(int amount) {
        if (!AppConstants.AppInfo.reportingEnabled) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("spend_coin", String.valueOf(amount));
        MobclickAgent.onEvent(MyApplication.getInstance(), "E_L_00003", map);
    }

    /**
     * The error is sent as its toString text, so info must not be null while reporting is on.
     */
    public static void reportError(ErrorInfo info) {
        if (!AppConstants.AppInfo.reportingEnabled) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("error", info.toString());
        MobclickAgent.onEvent(MyApplication.getInstance(), "E_L_00001", map);
    }

    /**
     * The package name is sent as given under "install_pn".
     */
    public static void reportInstall(String packageName) {
        if (!AppConstants.AppInfo.reportingEnabled) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("install_pn", packageName);
        MobclickAgent.onEvent(MyApplication.getInstance(), "E_L_00004", map);
    }

    /**
     * The title goes under the "ads_title" key and the description under "ads_des".
     */
    public static void reportAds(String title, String description) {
        if (!AppConstants.AppInfo.reportingEnabled) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("ads_title", title);
        map.put("ads_des", description);
        MobclickAgent.onEvent(MyApplication.getInstance(), "E_L_00000", map);
    }

    /**
     * PlayControl.startPlayback calls this with the current book name before each playback starts.
     */
    public static void reportName(String name) {
        if (!AppConstants.AppInfo.reportingEnabled) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", name);
        MobclickAgent.onEvent(MyApplication.getInstance(), "E_L_00005", map);
    }

}
