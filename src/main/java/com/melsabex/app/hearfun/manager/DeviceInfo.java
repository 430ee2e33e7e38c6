/*
 * Singleton that reads the device brand and model once from Build to test them for a brand
 * keyword, and also holds a settable custom info string.
 */
package com.melsabex.app.hearfun.manager;

import android.os.Build;

// 设备相关信息
public class DeviceInfo {

    // 管理类单例
    private static DeviceInfo instance = null;

    private String brandAndModel;
    public static String brandKeyword = "xiaomi";

    // 自定义信息
    private String customInfo = null;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    private DeviceInfo() {
        brandAndModel = buildBrandAndModel();
    }

    private String buildBrandAndModel() {
        // Brand and model are joined by a backspace character, not a space.
        return Build.BRAND + "\b" + Build.MODEL;
    }

    public void setCustomInfo(String info) {
        this.customInfo = info;
    }

    public boolean isXiaomi() {
        // The device text is lower-cased before the test but the keyword is not, so brandKeyword
        // must itself be lower case to match.
        return brandAndModel.toLowerCase().contains(brandKeyword);
    }

    public String getCustomInfo() {
        return customInfo;
    }
}
