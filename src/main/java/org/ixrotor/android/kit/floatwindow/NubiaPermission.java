package org.ixrotor.android.kit.floatwindow;

import android.content.Context;
import android.content.Intent;

/**
 * nubia UI: the ROM's security center.
 * Below M that screen is the request; from M on it is tried before the system overlay settings.
 */
public class NubiaPermission extends BasePermission {

    @Override
    protected boolean checkLegacyOverlay(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("cn.nubia.security2");
        return startIfResolvable(intent, context);
    }

    @Override
    protected boolean requestOverlaySettings(Context context) {
        return checkLegacyOverlay(context) || super.requestOverlaySettings(context);
    }
}
