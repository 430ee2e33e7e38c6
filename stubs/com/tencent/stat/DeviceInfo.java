// Stand-in for Tencent MTA's device info (com.tencent.stat.DeviceInfo): nothing is known here.
package com.tencent.stat;

import android.content.Context;

public class DeviceInfo {
    public static String getAppKey(Context context) {
        return null;
    }

    public static String getCustomUserId(Context context) {
        return null;
    }

    public static String getInstallChannel(Context context) {
        return null;
    }

    public static String getMid(Context context) {
        return null;
    }
}
