package org.ixrotor.android.kit.floatwindow;

import android.content.Context;
import android.content.Intent;

/**
 * MIUI: the security center's permission editor of this app.
 * Below M that screen is the request; from M on it is tried before the system overlay settings.
 */
public class MiuiPermission extends BasePermission {

    @Override
    protected boolean checkLegacyOverlay(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", RomUtils.getMiuiVersion() >= 8
                ? "com.miui.permcenter.permissions.PermissionsEditorActivity"
                : "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIfResolvable(intent, context);
    }

    @Override
    protected boolean requestOverlaySettings(Context context) {
        return checkLegacyOverlay(context) || super.requestOverlaySettings(context);
    }
}
