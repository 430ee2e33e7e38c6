package org.ixrotor.android.kit.floatwindow;

import android.content.Context;

/**
 * One implementation per ROM family, chosen by PermissionFactory. A request may open a settings
 * screen instead of granting directly.
 */
public interface PermissionChecker {

    /**
     * 检查当前浮窗权限是否已经获取
     * @param context context
     * @return boolean
     */
    boolean hasPermission(Context context);

    /**
     * 获取浮窗权限
     * @param context context
     * @return boolean
     */
    boolean requestPermission(Context context);

    /**
     * 根据当前手机版本，返回对应的浮窗类型
     * @return windowType
     */
    int getWindowType();

}
