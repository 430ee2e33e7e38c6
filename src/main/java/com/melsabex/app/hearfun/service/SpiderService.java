package com.melsabex.app.hearfun.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melsabex.app.hearfun.spidertask.SpiderTaskHandler;
import com.melsabex.assistant.mvcs.service.core.ServiceManager;

/**
 * The service process (":core"): hosts the spider task handler behind its binder, which every
 * process's ServiceManager binds to.
 */
public class SpiderService extends Service {
    /**
     * The process tag of the service process.
     */
    public static String PROCESS_TAG = "core";

    private final ServiceManager.Host host = new ServiceManager.Host();

    @Override
    public void onCreate() {
        super.onCreate();
        host.addHandler(new SpiderTaskHandler());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return host;
    }
}
