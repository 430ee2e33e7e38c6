package org.ixrotor.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts of the device, read once from the display metrics.
 */
public class ScreenInfo {

    private static ScreenInfo instance;

    public int width;
    public int height;
    public float density;
    public int statusBarHeight;

    private ScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static synchronized ScreenInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenInfo(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
