/*
 * Fallback checker that treats both legacy overlay hooks as granted and keeps every other decision
 * from BasePermission.
 */
package org.ixrotor.android.kit.floatwindow;

import android.content.Context;

public class DefaultPermission extends BasePermission {

    @Override
    protected boolean checkLegacyOverlay(Context context) {
        return true;
    }

    @Override
    protected boolean checkAppOpsOverlay(Context context) {
        return true;
    }
}
