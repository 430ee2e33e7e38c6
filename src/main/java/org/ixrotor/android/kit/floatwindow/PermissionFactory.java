/*
 * Chooses a PermissionChecker for the device by probing system properties and build fields through
 * RomUtils. detectRom returns a numeric code, and createPermission maps it to a vendor-specific
 * checker, falling back to DefaultPermission.
 */
package org.ixrotor.android.kit.floatwindow;

import android.content.Context;

public class PermissionFactory {



    /**
     * Create Permission checker by rom type
     * @param context context
     * @return PermissionChecker
     */
    public static PermissionChecker createPermission(Context context) {
        // Code 0, or any code without a case (3 is never produced), yields DefaultPermission.
        switch (detectRom(context)) {
            case 1:
                return new HuaweiPermission();
            case 2:
                return new MiuiPermission();
            case 4:
                return new MeizuPermission();
            case 5:
                return new QikuPermission();
            case 6:
                return new VivoPermission();
            case 7:
                return new OppoPermission();
            case 8:
                return new LetvPermission();
            case 9:
                return new SmartisanPermission();
            case 10:
                return new LenovoPermission();
            case 11:
                return new NubiaPermission();
            case 12:
                return new CoolpadPermission();
            default:
                return new DefaultPermission();
        }
    }

    /**
     * 检测当前Rom类型
     */
    private static int detectRom(Context context) {

        // Checks run in a fixed order and the first match wins, so a device that passes several
        // tests gets the earliest code. Eight of the tests each start a getprop process, so a
        // device matching none of them runs eight processes in sequence.
        if (RomUtils.isEmui()) {
            return 1;
        }
        if (RomUtils.isMiui()) {
            return 2;
        }
        if (RomUtils.isFlyme()) {
            return 4;
        }
        if (RomUtils.isQiku()) {
            return 5;
        }
        if (RomUtils.isVivo()) {
            return 6;
        }
        if (RomUtils.isOppo()) {
            return 7;
        }
        if (RomUtils.isLetv()) {
            return 8;
        }
        if (RomUtils.isSmartisan()) {
            return 9;
        }
        if (RomUtils.isLenovo()) {
            return 10;
        }
        if (RomUtils.isNubia()) {
            return 11;
        }
        if (RomUtils.isCoolpad()) {
            return 12;
        }
        return 0;
    }


}
