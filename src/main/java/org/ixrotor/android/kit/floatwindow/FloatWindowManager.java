/*
 * Process-wide singleton that holds the application context and one PermissionChecker chosen by
 * PermissionFactory. It forwards permission checks, requests and the window type to that checker.
 */
package org.ixrotor.android.kit.floatwindow;

import android.content.Context;

import org.ixrotor.common.util.LogUtils;

public class FloatWindowManager {

  private PermissionChecker checker;

  private static FloatWindowManager instance;
  private Context appContext;
  private boolean enabled;

  public static FloatWindowManager getInstance(Context context) {
    if (null == instance) {
      synchronized (FloatWindowManager.class) {
        if (null == instance) {
          // The context is used only on the first call; later calls return the existing instance
          // whatever they pass.
          instance = new FloatWindowManager(context);
        }
      }
    }
    return instance;
  }

  private FloatWindowManager(Context context) {
    appContext = context.getApplicationContext();
    enabled = true;
    checker = PermissionFactory.createPermission(context);
    LogUtils.enabled = false;
  }

  public boolean hasPermission() {
    return checker.hasPermission(appContext);
  }

  public boolean requestPermission() {
    return checker.requestPermission(appContext);
  }

  public int getWindowType() {
    return checker.getWindowType();
  }

}
