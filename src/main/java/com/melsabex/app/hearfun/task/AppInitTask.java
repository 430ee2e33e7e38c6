/*
 * Runs one-time app initialization off the calling thread. handle reads the task's url and queues
 * a job on the "cache" executor, then returns true at once. The job initializes DataService, runs
 * environment setup, reads a system property through a shell command into DeviceInfo, turns on
 * Bugly Beta auto-upgrade options, initializes Bugly, and finally calls finish with the captured
 * url.
 */
package com.melsabex.app.hearfun.task;

import com.toolkit.thread.pool.ExecutorPool;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.data.DataService;
import com.melsabex.app.hearfun.manager.DeviceInfo;
import com.melsabex.app.hearfun.util.EnvironmentSetup;
import com.melsabex.app.hearfun.util.ShellUtils;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import org.ixrotor.common.util.Constants;

public class AppInitTask extends BaseTask {

    @Override
    public String getTaskName() {
        return AppConstants.TaskGroups.TaskNames.asychronizedInit;
    }

    @Override
    public boolean handle(final Task task) {

        // The url is copied into a final local so the queued Runnable can use the value read when
        // handle ran.
        final String url = task.getUrl();
        ExecutorPool.getInstance().getExecutor("cache").execute(new Runnable() {
            @Override
            public void run() {
                DataService.init();
                EnvironmentSetup.setup();
                ShellUtils.CommandResult result = ShellUtils.execCommand("getprop  ro.miui.ui.version.name", false);
                DeviceInfo.getInstance().setCustomInfo(result.output);
                // The Beta options are assigned before Bugly.init so they are already in place
                // when initialization runs.
                Beta.autoCheckUpgrade = true;
                Beta.autoDownloadOnWifi = true;
                Bugly.init(MyApplication.getInstance(),
                        "YOUR_BUGLY_APP_ID",
                        Constants.DEBUG);
                // finish is reached only after every earlier step returns; if any step throws, the
                // task is never finished.
                finish(url);
            }
        });
        return true;
    }
}
