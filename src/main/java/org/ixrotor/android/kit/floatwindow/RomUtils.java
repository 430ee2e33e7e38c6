/*
 * Identifies the device's system build by reading Android system properties through the getprop
 * command or by matching Build fields, and parses version numbers from those properties. The
 * property-based tests count a property as present when getSystemProperty returns a non-empty
 * value. The Build-based tests match lowercase substrings of the model, manufacturer or
 * fingerprint.
 */
package org.ixrotor.android.kit.floatwindow;

import android.os.Build;
import android.text.TextUtils;

import org.ixrotor.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Rom 工具类，判断rom类型，一些常用Rom特定属性获取等
 */
public class RomUtils {

    /**
     * 获取属性
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Each call starts a new getprop process and reads only its first output line, and an
            // IOException returns null. The reader is closed again in finally so it is closed even
            // when readLine throws.
            java.lang.Process process = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            LogUtils.logError(ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtils.logError(e);
                }
            }
        }
        return line;
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isFlyme() {
        String sysProperty = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(sysProperty))
            return false;
        if (sysProperty.toLowerCase().contains("flyme"))
            return true;
        return false;
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"));
    }

    public static boolean isOppo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    public static boolean isLetv() {
        return !TextUtils.isEmpty(getSystemProperty("ro.letv.eui"));
    }

    public static boolean isSmartisan() {
        return !TextUtils.isEmpty(getSystemProperty("ro.smartisan.version"));
    }

    public static boolean isLenovo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.lenovo.lvp.version"));
    }

    public static boolean isCoolpad() {
        String model = Build.MODEL;
        String fingerprint = Build.FINGERPRINT;
        // A match in either the model or the fingerprint is enough.
        if (!TextUtils.isEmpty(model) && model.toLowerCase().contains("coolpad"))
            return true;
        if (!TextUtils.isEmpty(fingerprint) && fingerprint.toLowerCase().contains("coolpad"))
            return true;
        return false;
    }

    public static boolean isNubia() {
        String manufacturer = Build.MANUFACTURER;
        String fingerprint = Build.FINGERPRINT;
        // Either substring in the manufacturer or the fingerprint counts as a match.
        if (!TextUtils.isEmpty(manufacturer) && (manufacturer.toLowerCase().contains("nubia") || manufacturer.toLowerCase().contains("zte")))
            return true;
        if (!TextUtils.isEmpty(fingerprint) && (fingerprint.toLowerCase().contains("nubia")
                || fingerprint.toLowerCase().contains("zte")))
            return true;
        return false;
    }

    public static boolean isQiku() {
        String manufacturer = Build.MANUFACTURER;
        // Only the manufacturer is checked, so any manufacturer name containing 360 also matches.
        return !TextUtils.isEmpty(manufacturer) && (manufacturer.toLowerCase().contains("qiku")
                || manufacturer.toLowerCase().contains("360"));
    }


    public static double getEmuiVersion() {
        try {
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            //get "3.0" from "EmotionUI_3.0"
            return Double.parseDouble(emuiVersion.substring(emuiVersion.indexOf("_") + 1));
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return 4.0;
    }

    public static int getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                // Drops the first character and parses the rest, so V10 gives 10; a missing or
                // unparsable value returns -1.
                return Integer.parseInt(version.substring(1));
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
        return -1;
    }

}
