package org.ixrotor.android.kit.floatwindow;

import android.content.Context;
import android.content.Intent;

/**
 * EUI: the phone manager's app permission screen.
 * Below M that screen is the request; from M on it is tried before the system overlay settings.
 */
public class LetvPermission extends BasePermission {

    @Override
    protected boolean checkLegacyOverlay(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AppActivity");
        return startIfResolvable(intent, context);
    }

    @Override
    protected boolean requestOverlaySettings(Context context) {
        return checkLegacyOverlay(context) || super.requestOverlaySettings(context);
    }
}
