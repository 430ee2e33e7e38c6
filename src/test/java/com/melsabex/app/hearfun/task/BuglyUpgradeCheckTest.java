package com.melsabex.app.hearfun.task;

import static org.junit.Assert.assertTrue;

import com.melsabex.app.hearfun.TestSite;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskListener;
import com.melsabex.assistant.mvcs.core.dispatch.EventBus;
import com.melsabex.assistant.mvcs.core.dispatch.ListenerRegistry;
import com.tencent.bugly.beta.Beta;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.melsabex.app.hearfun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start's asynchronous init (LaunchService's task) switches Bugly's upgrade check on before it
 * starts Bugly, and ends: once its work is done it is sent back to the listeners.
 */
@RunWith(AppTestRunner.class)
public class BuglyUpgradeCheckTest {

    @Test
    public void asynchronousInitTurnsOnTheUpgradeCheck() {
        final List<Task> ended = new ArrayList<Task>();
        ListenerRegistry.getInstance(RuntimeEnvironment.getApplication()).register(new TaskListener() {
            public void onTaskResult(Task task) {
                if (AppConstants.TaskGroups.TaskNames.asychronizedInit.equals(task.getTaskName())) {
                    ended.add(task);
                }
            }

            public String getServiceName() {
                return null;
            }
        });
        TestSite.Condition on = new TestSite.Condition() {
            public boolean met() {
                return Beta.autoCheckUpgrade && Beta.autoDownloadOnWifi;
            }
        };
        assertTrue(TestSite.waitFor(new TestSite.Condition() {
            public boolean met() {
                return !ended.isEmpty(); // the start's own run has ended
            }
        }));
        assertTrue(on.met());
        Beta.autoCheckUpgrade = false;
        Beta.autoDownloadOnWifi = false;
        EventBus.getInstance().sendTask(AppConstants.TaskGroups.TaskNames.asychronizedInit, null, 17, 1, 1);
        assertTrue(TestSite.waitFor(on));
    }
}
