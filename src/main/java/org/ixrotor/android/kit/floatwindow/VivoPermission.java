package org.ixrotor.android.kit.floatwindow;

import android.content.Context;
import android.content.Intent;

/**
 * Funtouch OS: the i Manager floating-window screen.
 * Below M that screen is the request; from M on it is tried before the system overlay settings.
 */
public class VivoPermission extends BasePermission {

    @Override
    protected boolean checkLegacyOverlay(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
        intent.putExtra("packagename", context.getPackageName());
        return startIfResolvable(intent, context);
    }

    @Override
    protected boolean requestOverlaySettings(Context context) {
        return checkLegacyOverlay(context) || super.requestOverlaySettings(context);
    }
}
