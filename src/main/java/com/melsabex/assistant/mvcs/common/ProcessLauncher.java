/*
 * Picks which start hook runs in the current process and then links that process to the task
 * service. attach must come first: launch and isServiceProcess read the callback and context it
 * stores. attach also sets ContextHolder. launch resolves the process name declared for the
 * callback's service class and compares it with the current process name, which currentProcessName
 * finds in several ways. The connect step runs in every process, the service process included,
 * whenever the service is enabled and a class is named.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Process;

import com.melsabex.assistant.mvcs.service.core.ServiceManager;

import java.util.List;

/**
 * Starts the application in each of its processes: the process that the callback's service is
 * declared in runs onServiceProcessCreate, every other one runs onMainProcessCreate. Each process
 * then connects to the service when it is enabled.
 */
public class ProcessLauncher {
    private static final ProcessLauncher INSTANCE = new ProcessLauncher();

    private ProcessCallback callback;
    private Context context;

    public static ProcessLauncher getInstance() {
        return INSTANCE;
    }

    public void attach(ProcessCallback callback) {
        this.callback = callback;
        // The callback is cast to Context, so whatever implements ProcessCallback must also be a
        // Context, or this line throws ClassCastException.
        this.context = (Context) callback;
        ContextHolder.setContext(context);
        ActivityStack.getInstance();
    }

    public void launch() {
        String serviceClass = callback.getServiceClassName();
        if (isServiceProcess(serviceClass)) {
            callback.onServiceProcessCreate();
        } else {
            callback.onMainProcessCreate();
        }
        // Both checks are needed: a null class name cannot be bound even when the service is
        // enabled.
        if (callback.isServiceEnabled() && serviceClass != null) {
            ServiceManager.getInstance().connect(context, serviceClass);
        }
    }

    private boolean isServiceProcess(String serviceClass) {
        if (serviceClass == null) {
            return false;
        }
        String serviceProcess;
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    new ComponentName(context.getPackageName(), serviceClass), 0);
            serviceProcess = info.processName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // A service declared without its own process runs in the package's default process, so it
        // is not treated as a separate service process. For example, "pkg:svc" matches only in the
        // ":svc" process, while a service in "pkg" always gets onMainProcessCreate.
        return serviceProcess != null && serviceProcess.equals(currentProcessName())
                && !serviceProcess.equals(context.getPackageName());
    }

    private String currentProcessName() {
        // Application.getProcessName exists only from API 28. Before that, or when it returns
        // null, the running-process list is searched by pid. The package name is the final
        // fallback, which isServiceProcess never counts as the service process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
