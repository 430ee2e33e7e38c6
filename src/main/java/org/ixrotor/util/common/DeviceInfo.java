package org.ixrotor.util.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * A one-line description of the device, for logs.
 */
public class DeviceInfo {

    private final String text;

    private DeviceInfo(String text) {
        this.text = text;
    }

    public static DeviceInfo of(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new DeviceInfo(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), " + metrics.widthPixels + "x" + metrics.heightPixels
                + " @" + metrics.densityDpi + "dpi");
    }

    @Override
    public String toString() {
        return text;
    }
}
