/*
 * Picks a floating-window type and checks or requests the overlay permission, depending on the
 * platform version. hasPermission and requestPermission branch on Build.VERSION.SDK_INT and call
 * protected hooks, which subclasses override to change the answer on older versions.
 * Settings.canDrawOverlays, the overlay-settings action and AppOpsManager.checkOp are all reached
 * through reflection. Those reflective calls catch and log any exception instead of throwing it.
 */
package org.ixrotor.android.kit.floatwindow;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import org.ixrotor.common.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public abstract class BasePermission implements PermissionChecker {

    @Override
    public int getWindowType() {
        // From O onward the overlay type is used, and KITKAT through M inclusive get TYPE_TOAST.
        // Anything else, below KITKAT or above M but below O, falls to TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        } else
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    protected boolean checkLegacyOverlay(Context context) {
        // The base version reports false, so requestPermission fails below M unless a subclass
        // overrides this hook.
        return false;
    }

    protected boolean startIfResolvable(Intent intent, Context context) {
        if (isIntentResolvable(intent, context)) {
            // setFlags replaces any flags already on the intent. NEW_TASK lets the activity start
            // from a non-Activity context such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    protected boolean checkAppOpsOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 24: app op code of the system alert window
            return checkOp(context, 24);
        } else {
            return true;
        }
    }

    protected boolean isIntentResolvable(Intent intent, Context context) {
        // A null intent counts as unresolvable; otherwise at least one default-category activity
        // must match.
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> results = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return results.size() > 0;
    }

    @Override
    public boolean hasPermission(Context context) {
        // KITKAT through M are reported as granted without any check. So the app-ops branch is
        // reached only below KITKAT, and canDrawOverlays only above M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkAppOpsOverlay(context);
        } else {
            return canDrawOverlays(context);
        }
    }

    @Override
    public boolean requestPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkLegacyOverlay(context);
        } else {
            return requestOverlaySettings(context);
        }
    }

    protected boolean requestOverlaySettings(Context context) {
        try {
            // The action constant is read by reflection and the settings screen opens for this
            // package, returning true. Any exception is logged and yields false.
            Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(field.get(null).toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return false;
    }

    protected boolean canDrawOverlays(Context context) {
        // Starts as true, so below M, or if the reflective call throws, the answer stays true.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected static boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class clazz = AppOpsManager.class;
                Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // The op is checked for Binder.getCallingUid() and this package, and only
                // MODE_ALLOWED counts as granted. A reflection failure, or a version below KITKAT,
                // returns false.
                return (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        } else {
            LogUtils.log("Below API 19 cannot invoke!");
        }
        return false;
    }

}
