package org.ixrotor.android.kit.floatwindow;

import android.content.Context;
import android.content.Intent;

/**
 * EMUI: the system manager's floating-window screen.
 * Below M that screen is the request; from M on it is tried before the system overlay settings.
 */
public class HuaweiPermission extends BasePermission {

    @Override
    protected boolean checkLegacyOverlay(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", RomUtils.getEmuiVersion() >= 3.1
                ? "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"
                : "com.huawei.systemmanager.notificationmanager.ui.NotificationManagmentActivity");
        return startIfResolvable(intent, context);
    }

    @Override
    protected boolean requestOverlaySettings(Context context) {
        return checkLegacyOverlay(context) || super.requestOverlaySettings(context);
    }
}
