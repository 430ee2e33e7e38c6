package org.ixrotor.android.kit.floatwindow;

import android.content.Context;
import android.content.Intent;

/**
 * Coolpad: the ROM's security center.
 * Below M that screen is the request; from M on it is tried before the system overlay settings.
 */
public class CoolpadPermission extends BasePermission {

    @Override
    protected boolean checkLegacyOverlay(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.yulong.android.seccenter");
        return startIfResolvable(intent, context);
    }

    @Override
    protected boolean requestOverlaySettings(Context context) {
        return checkLegacyOverlay(context) || super.requestOverlaySettings(context);
    }
}
